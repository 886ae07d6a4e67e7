/*
 * Wraps one file path with whole-file operations. escrever replaces the contents using the
 * platform charset, criar writes text as latin1 lines, ler returns everything, and excluir deletes
 * the file. Every I/O failure is rethrown as ArquivoException.
 */
package evtevex.laboratorio.interfaceamento.comunicacao.arquivo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class Arquivo {

	private final File file;

	public Arquivo(String caminho) {
		this.file = new File(caminho);
	}

	public void escrever(String mensagem) throws ArquivoException {
		try {
			final PrintWriter pw = new PrintWriter(this.file);
			pw.print(mensagem);
			pw.close();
		}
		catch (final IOException e) {
			throw new ArquivoException(e);
		}
	}

	public void criar(String mensagem) throws ArquivoException {
		try {
			// cria o arquivo e nele escreve uma mensagem
			final Path path = this.file.toPath();
			// Files.write ends every line with the line separator, so criar("") writes one empty
			// line rather than an empty file.
			final List<String> linhas = Arrays.asList(mensagem.split("\n"));
			final Charset charset = Charset.forName("latin1");
			Files.write(path, linhas, charset);
		}
		catch (final IOException e) {
			throw new ArquivoException(e);
		}
	}

	public boolean existe() {
		return this.file.exists();
	}

	public String ler() throws ArquivoException {
		try {
			return new String(Files.readAllBytes(this.file.toPath()));
		}
		catch (final IOException e) {
			throw new ArquivoException(e);
		}
	}

	public void excluir() throws ArquivoException {
		// When delete returns false, for example on a missing file, an exception is thrown.
		if (!this.file.delete()) {
			throw new ArquivoException("Não foi possivel excluir o arquivo");
		}
	}

}
