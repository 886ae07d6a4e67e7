package evtevex.laboratorio.exportacao;

import evtevex.laboratorio.cadastro.ConfiguradorResultadoTexto;
import evtevex.laboratorio.exportacao.texto.CampoValor;

import java.util.Hashtable;

/**
 * Relacionamento dos campos do resultado com os exames da exportação Nephrosys V2, lido da
 * configuração de exportação texto do exame.
 */
public class ConfiguradorResultadoNephrosysV2 {

	private ConfiguradorResultadoNephrosysV2() {
	}

	/**
	 * Chave: nome do campo do resultado. Nome repetido fica com o último na ordem.
	 */
	public static Hashtable<String, CampoValor> getRelacionamentoCampos(String xml) {
		Hashtable<String, CampoValor> hash = new Hashtable<String, CampoValor>();
		for (CampoValor c : ConfiguradorResultadoTexto.getListaRelacionamentoCampos(xml)) {
			if (c.getCampo() != null) {
				hash.put(c.getCampo(), c);
			}
		}
		return hash;
	}
}
