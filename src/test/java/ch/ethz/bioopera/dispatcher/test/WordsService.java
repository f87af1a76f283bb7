package ch.ethz.bioopera.dispatcher.test;

/**
 * SOAP service of SubSystemsTest, hosted by Axis' SimpleAxisServer (server-config.wsdd): its
 * bean and int replies come as multiRefs.
 */
public class WordsService {

	public static class Split {
		private String head, tail;
		public String getHead() { return head; }
		public void setHead(String head) { this.head = head; }
		public String getTail() { return tail; }
		public void setTail(String tail) { this.tail = tail; }
	}

	/** The string split at its first space. */
	public Split split(String s) {
		Split r = new Split();
		r.setHead(s.substring(0, s.indexOf(' ')));
		r.setTail(s.substring(s.indexOf(' ') + 1));
		return r;
	}

	/** The number of words of the string: a simple-typed reply. */
	public int count(String s) {
		// "1 two three" gives 3. Trailing empty parts are dropped.
		return s.split(" ").length;
	}
}
