/*
 * Renders a group as text by writing each of its Campo entries on its own line for a given
 * TecnospeedUtil.Padrao. nomeGrupo and campos must be set before escreveGrupo is called. Problems
 * are recorded in listaErros rather than thrown, so callers check getListaErros afterwards.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.util.Funcoes;

import java.util.ArrayList;

class Grupo {

	protected String nomeGrupo = null;
	protected Campo[] campos = null;

	protected ArrayList<ErrosCampos> listaErros = new ArrayList<ErrosCampos>();

	public ArrayList<ErrosCampos> getListaErros() {
		return listaErros;
	}

	@Deprecated
	public String toString() {
		return null;
	}

	/**
	 * Returns null when the name or the fields are missing. Otherwise any field that throws or
	 * yields blank text is skipped; for example, three fields with the middle one failing give two
	 * lines.
	 */
	public String escreveGrupo(TecnospeedUtil.Padrao padraoAtual) {

		if (nomeGrupo == null || Funcoes.textoVazio(nomeGrupo)) {
			trataExcecao(new IntegracaoTecnospeedException("Nome do grupo não informado.\n"
					+ "Classe: " + this.getClass().getSimpleName() + ".", null), null);
			return null;
		}
		if (campos == null || campos.length == 0) {
			trataExcecao(new IntegracaoTecnospeedException("Os campos do grupo não foram informados.\n"
					+ "Grupo \"" + nomeGrupo + "\".", null), null);
			return null;
		}

		StringBuilder buf = new StringBuilder();
		String valorCampo = null;

		for (int i = 0; i < campos.length; i++) {
			valorCampo = null;

			try {
				valorCampo = campos[i].escreveCampo(padraoAtual);
			} catch (IntegracaoTecnospeedException ite) {
				trataExcecao(ite, campos[i]);
			}

			if (Funcoes.textoVazio(valorCampo)) {
				continue;
			}

			buf.append(valorCampo);
			buf.append("\n");
		}

		return buf.toString();
	}

	private void trataExcecao(IntegracaoTecnospeedException ite, Campo campo) {
		ErrosCampos erro = new ErrosCampos(ite.getMessage(), campo);
		listaErros.add(erro);
	}
}
