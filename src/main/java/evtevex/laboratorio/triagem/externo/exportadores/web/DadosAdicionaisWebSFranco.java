/*
 * For each exam of a requisition, looks up the Coleta Web answers for its "exa_codigo|mco_codigo"
 * key and stores the one whose tag contains "volume" as an int in exr_volumediurese. Unlike the
 * other loaders, repeated exams each look up their own answers.
 */
package evtevex.laboratorio.triagem.externo.exportadores.web;

import evtevex.laboratorio.triagem.externo.DadosAdicionaisWeb;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * Dados adicionais do Sérgio Franco no Coleta Web: o volume de diurese informado (por
 * exame|material) vai para exr_volumediurese, como na janela do desktop.
 */
public class DadosAdicionaisWebSFranco implements DadosAdicionaisWeb {

	@Override
	public boolean carregaAdicionaisWeb(String codLabExterno, Registro requisicao, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement st) {
		List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
		// Without answers there is nothing to check, so the result is true.
		if (exames == null || exames.isEmpty() || mapInfoComplementar == null)
			return true;

		for (Registro exa : exames) {
			List<InfoComplementar> infos = mapInfoComplementar.get(exa.getString("exa_codigo") + "|" + exa.getString("mco_codigo"));
			if (infos == null)
				continue;
			for (InfoComplementar info : infos) {
				// Case-insensitive: a tag such as "Volume Diurese" matches, and other tags are
				// ignored.
				if (info.getTag() == null || !info.getTag().toLowerCase().contains("volume"))
					continue;
				String volume = info.getValor() == null ? "" : StringUtil.removeCaracteresNaoNumericos(info.getValor().toString());
				// An empty volume returns false whether or not the answer is mandatory.
				if (Funcoes.textoVazio(volume))
					return false;
				// With several volume tags the last one wins; a digit string beyond int range
				// throws NumberFormatException.
				exa.setValor("exr_volumediurese", Integer.valueOf(volume));
			}
		}
		return true;
	}
}
