package net.sf.brarodex.util.update;

import java.math.BigInteger;

class Version {
	
	final String[] m_elements;
	
	/**
	 * Splits on dots, so "1.10.2" has three elements.
	 */
	static Version parse(String source) {
		return new Version(source.split("\\."));
	}
	
	Version(String[] elements){
		m_elements = elements;
	}
	
	/**
	 * Elements that are numbers compare as numbers, so "10" sorts after "9"; others compare as
	 * strings. When one version is a prefix of the other, the longer one wins: "1.2.1" beats "1.2".
	 * Equal versions give false.
	 */
	boolean greaterThan(Version that) {
		for (int i = 0; i < m_elements.length; i++) {
			if (i >= that.m_elements.length) return true;
			String mine = m_elements[i], theirs = that.m_elements[i];
			int comparison = mine.matches("\\d+") && theirs.matches("\\d+")
					? new BigInteger(mine).compareTo(new BigInteger(theirs)) : mine.compareTo(theirs);
			if (0 < comparison) {
				return true;
			} else if (0 > comparison) {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (String element : m_elements) {
			if (0 < buf.length()) buf.append('.');
			buf.append(element);
		}
		return buf.toString();
	}
	

}
