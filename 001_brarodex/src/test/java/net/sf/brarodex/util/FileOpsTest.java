/*
 * Runs each FileOps operation (copy, move, rename, mkdir, newFile, delete) against real files in a
 * temporary folder for each test. The Answers callback plays the user: each conflict question
 * takes the next queued ProblemResult and counts the question, and complete() counts finished
 * operations, so a test fixes in advance how each conflict ends and can check how often it was
 * asked. With a null callback nobody can be asked, and a conflict then throws Failure. The last
 * test checks that folder copies follow symbolic links and that a link loop fails.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.util.FileOps.Failure;
import net.sf.brarodex.util.FileOps.ProblemResult;

class FileOpsTest {

	@TempDir
	File m_dir;

	/** Answers each question with the next of its answers, and counts the questions. */
	static class Answers implements FileOps.Callback {
		/**
		 * remove() throws when the queue is empty, so a question the test did not expect makes the
		 * test fail.
		 */
		final Deque<ProblemResult> m_answers;
		int m_asked;
		/**
		 * In the first test only newFile and rename add to this, as the final assertion there
		 * shows.
		 */
		int m_completed;

		Answers ( final ProblemResult... answers ) {
			m_answers = new ArrayDeque<>( Arrays.asList ( answers ) );
		}

		@Override public ProblemResult targetExistence ( final File f ) { m_asked++; return m_answers.remove(); }
		@Override public ProblemResult targetAccessibility ( final File f, final String reason ) { m_asked++; return m_answers.remove(); }
		@Override public void progress ( final int percent ) { }
		@Override public void complete() { m_completed++; }
	}

	private File write ( final File dir, final String name, final String text ) throws IOException {
		final File file = new File ( dir, name );
		Files.writeString ( file.toPath(), text );
		return file;
	}

	private String read ( final File dir, final String name ) throws IOException {
		return Files.readString ( new File ( dir, name ).toPath() );
	}

	@Test
	void eachOperationOnRealFiles() throws IOException {
		final File src = new File ( m_dir, "src" );
		FileOps.mkdir ( m_dir, "src", null );
		FileOps.mkdir ( src, "sub", null );
		write ( src, "a.txt", "A" );
		write ( new File ( src, "sub" ), "b.txt", "B" );
		final File dst = new File ( m_dir, "dst" );

		// Copying a folder to a missing target makes the target and puts the folder inside it,
		// giving dst/src.
		FileOps.copy ( src, dst, null );   // dst is made
		assertEquals ( "B", read ( dst, "src/sub/b.txt" ) );
		assertEquals ( "A", read ( dst, "src/a.txt" ) );
		// The second copy finds dst/src already there; RENAME puts the new copy at src[1].
		FileOps.copy ( src, dst, new Answers ( ProblemResult.RENAME ) );
		assertEquals ( "B", read ( dst, "src[1]/sub/b.txt" ) );
		assertEquals ( "A", read ( dst, "src[1]/a.txt" ) );
		FileOps.copy ( new File ( src, "a.txt" ), new File ( dst, "c.txt" ), null );
		assertEquals ( "A", read ( dst, "c.txt" ) );

		// This callback holds no answers, so the count of 0 below shows that none of these steps
		// met a conflict.
		final Answers callback = new Answers();
		FileOps.newFile ( dst, "new.txt", callback );
		assertEquals ( 0, new File ( dst, "new.txt" ).length() );
		FileOps.move ( new File ( dst, "new.txt" ), new File ( dst, "src" ), callback );
		assertTrue ( new File ( dst, "src/new.txt" ).isFile() );
		assertFalse ( new File ( dst, "new.txt" ).exists() );
		FileOps.rename ( new File ( dst, "c.txt" ), "d.txt", callback );
		assertEquals ( "A", read ( dst, "d.txt" ) );
		FileOps.delete ( new File ( dst, "d.txt" ), callback );
		assertFalse ( new File ( dst, "d.txt" ).exists() );
		assertEquals ( 0, callback.m_asked );
		assertEquals ( 2, callback.m_completed ); // newFile and rename
	}

	@Test
	void eachAnswerToAnExistingTarget() throws IOException {
		final File from = write ( m_dir, "from.txt", "new" );
		final File to = write ( m_dir, "to.txt", "old" );

		// RENAME puts a number in brackets before the extension, taking the next free one:
		// to[1].txt, then to[2].txt.
		FileOps.copy ( from, to, new Answers ( ProblemResult.RENAME ) );
		assertEquals ( "new", read ( m_dir, "to[1].txt" ) );
		FileOps.copy ( from, to, new Answers ( ProblemResult.RENAME ) );
		assertEquals ( "new", read ( m_dir, "to[2].txt" ) );

		FileOps.copy ( from, to, new Answers ( ProblemResult.SKIP ) );
		assertEquals ( "old", read ( m_dir, "to.txt" ) );

		// RETRY asks again about the same target, which still exists, so the second answer SKIP
		// ends it after two questions.
		final Answers retry = new Answers ( ProblemResult.RETRY, ProblemResult.SKIP );
		FileOps.copy ( from, to, retry );
		assertEquals ( 2, retry.m_asked );

		assertThrows ( Failure.class, () -> FileOps.copy ( from, to, new Answers ( ProblemResult.CANCEL ) ) );
		// With no callback the message is the target's path followed by " already exists."
		assertEquals ( to + " already exists.", assertThrows ( Failure.class, () -> FileOps.copy ( from, to, null ) ).getMessage() );
		// Neither failed copy touched the target.
		assertEquals ( "old", read ( m_dir, "to.txt" ) );

		FileOps.copy ( from, to, new Answers ( ProblemResult.REPLACE ) );
		assertEquals ( "new", read ( m_dir, "to.txt" ) );

		final File moved = write ( m_dir, "moved.txt", "moved" );
		FileOps.move ( moved, to, new Answers ( ProblemResult.REPLACE ) );
		assertEquals ( "moved", read ( m_dir, "to.txt" ) );
		assertFalse ( moved.exists() );

		// REPLACE from another file store, where a move can't be atomic
		final Path shm = Paths.get ( "/dev/shm" );
		// Runs only where /dev/shm exists and lies on another file store than the temporary
		// folder; elsewhere this part is skipped without notice.
		if (Files.isDirectory ( shm ) && !Files.getFileStore ( shm ).equals ( Files.getFileStore ( m_dir.toPath() ) )) {
			final Path far = Files.writeString ( Files.createTempFile ( shm, "far", ".txt" ), "far" );
			FileOps.move ( far.toFile(), to, new Answers ( ProblemResult.REPLACE ) );
			assertEquals ( "far", read ( m_dir, "to.txt" ) );
		}
	}

	@Test
	void renameMkdirAndDeleteAskTheCallback() throws IOException {
		final File a = write ( m_dir, "a.txt", "A" );
		write ( m_dir, "b.txt", "B" );
		FileOps.rename ( a, "b.txt", new Answers ( ProblemResult.REPLACE ) );
		assertEquals ( "A", read ( m_dir, "b.txt" ) );
		assertFalse ( a.exists() );
		final File c = write ( m_dir, "c.txt", "C" );
		FileOps.rename ( c, "b.txt", new Answers ( ProblemResult.SKIP ) );
		assertEquals ( "C", read ( m_dir, "c.txt" ) );
		assertEquals ( "A", read ( m_dir, "b.txt" ) );

		FileOps.mkdir ( m_dir, "d", null );
		FileOps.mkdir ( m_dir, "d", new Answers ( ProblemResult.RENAME ) );
		assertTrue ( new File ( m_dir, "d[1]" ).isDirectory() );
		// REPLACE does not let mkdir take over an existing folder; it still throws Failure.
		assertThrows ( Failure.class, () -> FileOps.mkdir ( m_dir, "d", new Answers ( ProblemResult.REPLACE ) ) );
		assertThrows ( Failure.class, () -> FileOps.newFile ( m_dir, "b.txt", new Answers() ) );

		write ( new File ( m_dir, "d" ), "x", "" );
		final Answers skip = new Answers ( ProblemResult.SKIP );
		// A folder that is not empty raises a question, and SKIP leaves it in place.
		FileOps.delete ( new File ( m_dir, "d" ), skip );   // not empty
		assertEquals ( 1, skip.m_asked );
		assertThrows ( Failure.class, () -> FileOps.delete ( new File ( m_dir, "gone" ), new Answers ( ProblemResult.CANCEL ) ) );
	}

	@Test
	void folderCopyFollowsLinksAndFailsOnALoopWithNoCallback() throws IOException {
		final File src = new File ( m_dir, "src" );
		FileOps.mkdir ( m_dir, "src", null );
		FileOps.mkdir ( m_dir, "outside", null );
		write ( new File ( m_dir, "outside" ), "o.txt", "O" );
		// Relative link targets resolve against the link's own folder, so both links reach
		// m_dir/outside.
		Files.createSymbolicLink ( new File ( src, "file" ).toPath(), Paths.get ( "../outside/o.txt" ) );
		Files.createSymbolicLink ( new File ( src, "dir" ).toPath(), Paths.get ( "../outside" ) );
		final File dst = new File ( m_dir, "dst" );
		// Reading through dst works only if the contents were copied: a copied link
		// "../outside/o.txt" would point at dst/outside, which does not exist.
		FileOps.copy ( src, dst, null );
		assertEquals ( "O", read ( dst, "src/file" ) );
		assertEquals ( "O", read ( dst, "src/dir/o.txt" ) );

		// This link points at src itself, so following it would descend without end; with no
		// callback the copy throws Failure.
		Files.createSymbolicLink ( new File ( src, "loop" ).toPath(), Paths.get ( "." ) );
		assertThrows ( Failure.class, () -> FileOps.copy ( src, new File ( m_dir, "dst2" ), null ) );
	}

}
