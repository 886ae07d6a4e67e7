/*
 * Holds one importer configuration field with its protocol, a version and edit/delete flags, for
 * use by exam import scripts. The two-argument constructor derives the version from the field text
 * for protocols that pick versions per exam, while the four-argument one stores the given version
 * and deletion flag directly.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.util.Funcoes;

/**
 * Usada para ter os campos definidos pelo usuário na configuração do Importador disponíveis para avaliação por script de importação de exame.
 *
 */
public class ProtocoloCampoImportacao {
	public final Protocolo protocolo;
	public final String campoImportacao;
	public String versao;
	
	public boolean alteracao = false;
	public boolean exclusao = false;
	
	public ProtocoloCampoImportacao(Protocolo protocolo, String campoImportacao, String versaoExclusao, boolean exclusao) {
		Funcoes.validarNaoNull(campoImportacao, "campoImportacao");
		this.protocolo = protocolo;
		this.campoImportacao = campoImportacao;
		this.exclusao = exclusao;
		this.versao = versaoExclusao;
	}
	
	public ProtocoloCampoImportacao(Protocolo protocolo, String campoImportacao) {
		Funcoes.validarNaoNull(campoImportacao, "campoImportacao");
		this.protocolo = protocolo;
		this.campoImportacao = campoImportacao;
		this.versao = "0";
		// a versão vem entre '~' e '|' no campo de importação
		if(campoImportacao.indexOf("~") > -1 && protocoloUsaComboVersoesPorExame(protocolo))
			this.versao = campoImportacao.substring(campoImportacao.indexOf("~") + 1, campoImportacao.indexOf("|"));
	}
	
	private boolean protocoloUsaComboVersoesPorExame(Protocolo protocolo) {
		return protocolo.equals(Protocolo.HPardini) || protocolo.equals(Protocolo.INDLab) || protocolo.equals(Protocolo.MercolabWS)
				|| protocolo.equals(Protocolo.Shift);
	}
	public boolean isAlteracao() {
		return alteracao;
	}
	public void setAlteracao(boolean alteracao) {
		this.alteracao = alteracao;
	}
	public boolean isExclusao() {
		return exclusao;
	}
	public void setExclusao(boolean exclusao) {
		this.exclusao = exclusao;
	}
	public boolean vazio() {
		// Blank means empty or whitespace only, since the text is trimmed first.
		return protocolo == null || campoImportacao == null || campoImportacao.trim().length() == 0;
	}
}
