package com.bradavia.jjh.entity;

import java.io.Serializable;

/**
 * A gift of a goods' promotion, element of Goods.gift. Serializable because Goods travels in
 * Intents.
 */
public class Gift implements Serializable {
	private static final long serialVersionUID = 1L;
}
