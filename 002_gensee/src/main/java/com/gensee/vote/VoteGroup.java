package com.gensee.vote;

public class VoteGroup {
}
