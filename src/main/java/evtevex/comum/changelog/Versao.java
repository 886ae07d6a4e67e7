package evtevex.comum.changelog;

import evtevex.util.StringUtil;

import java.util.ArrayList;

public class Versao {
	private final String numero;
	private final String data;
	private final ArrayList<ItemAlterado> alteracoes = new ArrayList<>();

	public Versao(final String numero, final String data) {
		this.numero = numero;
		this.data = data;
	}

	//  RETORNA O NUMERO DA VERSAO
	public String getNumero() {
		return this.numero;
	}

	//  RETORNA A DATA DE VERSAO
	public String getData() {
		return this.data;
	}

	//  RETORNA SE A LISTA DE ALTERACOES POSSUI APENAS CORRECOES
	public boolean possuiApenasCorrecoes() {
		int correcoes = 0;
		for (final ItemAlterado item : this.alteracoes) {
			if (item.getTipo() == TipoAlteracao.CORRECAO) {
				correcoes++;
			}
		}

		// An empty list counts as corrections only, since 0 equals a size of 0.
		return correcoes == this.alteracoes.size();
	}

	//  RETORNA A LISTA DE ALTERACOES
	public ArrayList<ItemAlterado> getAlteracoes() {
		// This is the live list, not a copy, so changes by callers affect this version.
		return this.alteracoes;
	}

	//  ADICIONA UMA ALTERACAO NA VERSAO
	public void adicionarAlteracao(final ItemAlterado item) {
		this.alteracoes.add(item);
	}

	//  CONSTROI O TEXTO PARA MOSTRAR NA APRESENTACAO
	public String construirTextoVersao(final boolean ocultarCorrecoes) {
		final StringBuilder sb = new StringBuilder();
		sb.append("<div class='header'>Vers&atilde;o ").append(this.getNumero()).append(" - ").append(this.getData()).append("</div>\n");
		TipoAlteracao tipoAnterior = null;
		for (final ItemAlterado item : this.getAlteracoes()) {
			//  SE A OPCAO É APRESENTAR A LISTA SEM CORRECOES E O ITEMALTERADO E CORRECAO ...
			if (ocultarCorrecoes && item.getTipo() == TipoAlteracao.CORRECAO) {
				continue;
			}

			// A heading is written only when the type differs from the last shown item. Items
			// added out of type order repeat a heading. Skipped corrections leave the previous
			// type unchanged.
			if (tipoAnterior != item.getTipo()) {
				sb.append("<div class='linhatipo'>").append(StringUtil.tratarEntidadesHTML(item.getTipo().getDescricao())).append(":</div>\n");
				tipoAnterior = item.getTipo();
			}

			sb.append("<div class='linhadescricao'>- ").append(StringUtil.tratarEntidadesHTML(item.getDescricao())).append("</div>\n");
		}

		return sb.toString();
	}
}
