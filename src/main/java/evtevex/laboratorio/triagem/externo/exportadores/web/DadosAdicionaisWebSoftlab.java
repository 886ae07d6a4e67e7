/*
 * Writes the answers filled in for each exam|material pair onto that exam through
 * DadosAdicionaisSoftLab.atualizaValores. Each exam gets its own scratch map of fields. Repeated
 * exams are each looked up and filled on their own, and an empty mandatory answer returns false.
 */
package evtevex.laboratorio.triagem.externo.exportadores.web;

import evtevex.laboratorio.triagem.externo.DadosAdicionaisWeb;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.DadosAdicionaisSoftLab;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dados adicionais do SoftLab no Coleta Web: os campos de coleta e o jejum informados (por
 * exame|material) são gravados no exame, como na janela DadosAdicionaisSoftLab.
 */
public class DadosAdicionaisWebSoftlab implements DadosAdicionaisWeb {

	@Override
	public boolean carregaAdicionaisWeb(String codLabExterno, Registro requisicao, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement st) {
		List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
		// A null answer map means there is nothing to apply, which counts as success.
		if (exames == null || exames.isEmpty() || mapInfoComplementar == null)
			return true;

		for (Registro exa : exames) {
			List<InfoComplementar> infos = mapInfoComplementar.get(exa.getString("exa_codigo") + "|" + exa.getString("mco_codigo"));
			if (infos == null || infos.isEmpty())
				continue;
			// The field map is new for each exam, so values written for one exam never leak into
			// the next.
			Map<String, String> campos = new HashMap<String, String>();
			for (InfoComplementar info : infos) {
				String valor = info.getValor() == null ? "" : info.getValor().toString();
				if (Funcoes.textoVazio(valor)) {
					// Exams processed before this point keep the values already written.
					if (Boolean.TRUE.equals(info.getIsObrigatorio()))
						return false;
					continue;
				}
				DadosAdicionaisSoftLab.atualizaValores(valor, info.getTag(), exa, campos);
			}
		}
		return true;
	}
}
