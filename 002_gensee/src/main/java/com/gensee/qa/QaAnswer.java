package com.gensee.qa;

public class QaAnswer {
}
