package evtevex.laboratorio.triagem.externo.exportadores.sf;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;

/**
 * Monta string do arquivo S Franco
 *
 */
class ArquivoSFranco
{
	private StringBuilder bui = new StringBuilder();
	/** Construtor */
	public ArquivoSFranco()
	{}
	/**
	 * Fields keep a fixed width. For example, add(5, "ABCDEFG") appends "ABCDE", while shorter
	 * text is filled with spaces up to tamanho.
	 */
	public void add(int tamanho, String texto)
	{
		add(tamanho, texto, false);
	}
	public void add(int tamanho, String texto, boolean exeptionSeMaior)
	{
		try
		{
			if (texto.length() < tamanho)
			{
				bui.append(StringUtil.preencheString(texto, tamanho, ' ', 0));
			}
			else if (texto.length() > tamanho)
			{
				// With exeptionSeMaior set, oversized text is not appended. The exception is
				// caught below, logged, and the field is filled with spaces to keep its width.
				if (exeptionSeMaior)
					throw new Exception();
				else
					bui.append(texto.substring(0, tamanho));
			}
			else
				bui.append(texto);
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace(),"ArquivoSFranco");
			for (int i = 0; i < tamanho; i++)
				bui.append(' ');
		}
	}
	public void addEspaco(int tamanho)
	{
		add(tamanho, "",false);
	}

	public void limpa()
	{
		bui.delete(0, bui.length());
	}

	public void novaLinha()
	{
		this.bui.append("\n");
	}
	public void grava(String nomeArquivo) throws IOException, Exception
	{
		StringUtil.escreverArquivoTexto(nomeArquivo, bui.toString());
	}
	public String getConteudo()
	{
		return this.bui.toString();
	}
}
