package com.gensee.card;

public class Card {
}
