package com.solretra.ORadio.Internals.ProbeEngine;

public class plainUrlParser {
	public String parsr_url(String arg_url) {
		return null;
	}
}
