package com.gensee.entity;

public class QAMsg {
}
