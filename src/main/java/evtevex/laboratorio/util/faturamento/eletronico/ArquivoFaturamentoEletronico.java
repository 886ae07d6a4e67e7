package evtevex.laboratorio.util.faturamento.eletronico;

/**
 * Arquivo gerado pelo faturamento eletrônico: nome e conteúdo, em texto (XML ou texto do layout)
 * ou binário (ex.: PDF).
 */
public class ArquivoFaturamentoEletronico {

	private String nome;
	private String xml;
	private byte[] conteudo;

	public ArquivoFaturamentoEletronico(String nome, String xml) {
		this.nome = nome;
		this.xml = xml;
	}

	public ArquivoFaturamentoEletronico(String nome, byte[] conteudo) {
		this.nome = nome;
		this.conteudo = conteudo;
	}

	public String getNome() {
		return nome;
	}

	public String getXML() {
		return xml;
	}

	public byte[] getConteudo() {
		return conteudo;
	}
}
