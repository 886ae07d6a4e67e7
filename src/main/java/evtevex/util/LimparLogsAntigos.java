/*
 * Shows a small dot label whose colour reports a background sweep that deletes files in the user's
 * home logs directory last modified more than thirty days ago. Each call to iniciar starts a new
 * low-priority thread, and the dot turns orange while it runs, white on success, and red with the
 * error as tooltip on failure.
 */
package evtevex.util;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class LimparLogsAntigos extends JLabel {

	public LimparLogsAntigos() {
		super("●");
		setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 6));
		setForeground(Color.white);
	}

	public void iniciar() {
		ThreadLimpar limpar = new ThreadLimpar();
		limpar.start();
	}

	class ThreadLimpar extends Thread {

		public ThreadLimpar() {
			super("ThreadLimparLogs");
			setPriority(Thread.MIN_PRIORITY);
		}

		public void run() {
			pintarLaranja();
			// An I/O error on any one file ends the whole sweep, so later files in the directory
			// stay in place.
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(getDiretorio())) {
				for (Path arquivo : stream) {
					if (Files.isRegularFile(arquivo) && isArquivoAntigo(arquivo)) {
						Files.deleteIfExists(arquivo);
						Thread.sleep(50);
					}
				}
				pintarBranco();
			} catch (IOException | InterruptedException e) {
				pintarVermelho();
				adicionarHint(e.getMessage());
			}
		}

		private boolean isArquivoAntigo(Path arquivo) throws IOException {
			FileTime lastModifiedTime = Files.getLastModifiedTime(arquivo);
			long dataAtualMilisegundos = System.currentTimeMillis();
			// Thirty days is 2,592,000,000 ms, and a file modified exactly at the cutoff is kept
			// because the comparison is strict.
			long trintaDiasAtras = dataAtualMilisegundos - trintaDiasEmMilisegundos();
			return lastModifiedTime.toMillis() < trintaDiasAtras;
		}

		private long trintaDiasEmMilisegundos() {
			return 30L * 24L * 60L * 60L * 1000L;
		}

		private Path getDiretorio() {
			return Paths.get(System.getProperty("user.home") + System.getProperty("file.separator") + "logs");
		}
		
		private void pintarLaranja() {
			setForeground(Color.orange);
		}
		
		private void pintarBranco() {
			setForeground(Color.white);
		}

		private void pintarVermelho() {
			setForeground(Color.red);
		}
		
		private void adicionarHint(String mensagem) {
			setToolTipText(mensagem);	
		}

	}
}
