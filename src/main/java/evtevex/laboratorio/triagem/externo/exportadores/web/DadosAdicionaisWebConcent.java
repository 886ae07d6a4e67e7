/*
 * Applies the additional-data answers given in Coleta Web to each exam of a requisition, keyed by
 * "exa_codigo|mco_codigo", and writes them through DadosAdicionaisConcent.atualizaValores. The
 * first exam with a key receives the answers, and later exams with the same key copy its
 * dadosadicionais value. Returns false as soon as a mandatory answer is empty, and true otherwise.
 */
package evtevex.laboratorio.triagem.externo.exportadores.web;

import evtevex.laboratorio.triagem.externo.DadosAdicionaisWeb;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisConcent;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dados adicionais do Concent no Coleta Web: aplica aos exames da requisição as respostas já
 * informadas (por exame|material), como faz a janela DadosAdicionaisConcent no desktop.
 */
public class DadosAdicionaisWebConcent implements DadosAdicionaisWeb {

	@Override
	public boolean carregaAdicionaisWeb(String codLabExterno, Registro requisicao, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement st) {
		List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
		if (exames == null || exames.isEmpty())
			return true;

		// exames repetidos (mesmo exame e material) reaproveitam os dados do primeiro
		Map<String, Registro> chaves = new HashMap<String, Registro>();
		for (Registro exa : exames) {
			String chave = exa.getString("exa_codigo") + "|" + exa.getString("mco_codigo");
			if (chaves.containsKey(chave)) {
				// The first exam with this key was processed earlier in the loop, so the copied
				// value already holds its answers.
				exa.setValor("dadosadicionais", chaves.get(chave).getValor("dadosadicionais"));
				continue;
			}
			chaves.put(chave, exa);

			// A null map or a key without answers leaves the exam untouched.
			List<InfoComplementar> infos = mapInfoComplementar == null ? null : mapInfoComplementar.get(chave);
			if (infos == null || infos.isEmpty())
				continue;

			List<String> dadosComValores = new ArrayList<String>();
			for (InfoComplementar info : infos) {
				String valor = info.getValor() == null ? "" : info.getValor().toString();
				if (Funcoes.textoVazio(valor)) {
					// Returns at once; exams already processed keep the values written to them.
					if (Boolean.TRUE.equals(info.getIsObrigatorio()))
						return false;
					continue;
				}
				// dadosComValores is fresh for each key and shared by all of that key's answers.
				DadosAdicionaisConcent.atualizaValores(valor, info.getTag(), exa, requisicao, dadosComValores);
			}
		}
		return true;
	}
}
