package com.gensee.entity;

public class DocInfo {
}
