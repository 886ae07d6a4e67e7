/*
 * Builds the XML for a batch exclusion: pairs of exam code and barcode are grouped by request id
 * through addExame, then xmlExclusao writes one solicitacao element per request under a single
 * entidade carrying the codigo field. The request and exam order follows HashMap iteration, not
 * insertion order.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.util.Funcoes;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ExclusaoLoteAlvoroWebService {

	private String idagente = "";
	private String lis = "";
	private String operador = "";
	private String senha = "";
	private String codigo = "";
	// Map<IdAlvaro, Map<CodigoExame, CodigoBarras>>
	private Map<String, HashMap<String, String>> exames = new HashMap<String, HashMap<String, String>>();

	public ExclusaoLoteAlvoroWebService(String idagente, String lis, String operador, String senha, String codigo) {
		this.idagente = idagente;
		this.lis = lis;
		this.operador = operador;
		this.senha = senha;
		this.codigo = codigo;
	}

	/**
	 * Within one request each exam code keeps only its last barcode; adding the same exam again
	 * replaces it.
	 */
	public void addExame(String idAlvaro, String codigoExame, String etiqueta) {
		if (this.exames.containsKey(idAlvaro)) {
			this.exames.get(idAlvaro).put(codigoExame, etiqueta);
		} else {
			HashMap<String, String> novoExame = new HashMap<String, String>();
			novoExame.put(codigoExame, etiqueta);
			this.exames.put(idAlvaro, novoExame);
		}
	}

	/**
	 * Each exam gets its own amostra element, even when several share a barcode. Attribute values
	 * are escaped, but the generated datahora is not.
	 */
	public String xmlExclusao() {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<solicitacoes ");
		xml.append("datahora=\"").append(geraDataHora()).append("\"").append(">\n");
		xml.append("<entidade codigo=\"").append(escaparXml(this.codigo)).append("\"").append(">\n");

		Set<String> ListaSolicitacoes = this.exames.keySet();
		for (String solicitacao : ListaSolicitacoes) {
			xml.append("<solicitacao idAlvaro=\"").append(escaparXml(solicitacao)).append("\">\n");
			Set<Entry<String, String>> amostras = this.exames.get(solicitacao).entrySet();
			for (Map.Entry<String, String> exame : amostras) {
				xml.append("<amostra codigoBarras=\"").append(escaparXml(exame.getValue())).append("\">\n");
				xml.append("<exame codigo=\"").append(escaparXml(exame.getKey())).append("\" />\n");
				xml.append("</amostra>\n");
			}
			xml.append("</solicitacao>\n");
		}

		xml.append("</entidade>");
		xml.append("</solicitacoes>");

		return xml.toString();
	}

	// Escapa caracteres especiais para uso em valores de atributos XML.
	private static String escaparXml(String valor) {
		// A null passes through, and StringBuilder.append then writes the text "null" into the
		// attribute.
		if (valor == null) {
			return null;
		}
		return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * The timestamp is local time in the form yyyy-MM-dd, the letter T, then HH:mm:ss, with no
	 * zone offset.
	 */
	private String geraDataHora() {
		Date dataAtual = Calendar.getInstance().getTime();
		String data = Funcoes.formataData("yyyy-MM-dd", dataAtual);
		String hora = Funcoes.formataData("HH:mm:ss", dataAtual);

		return data + "T" + hora;
	}
}
