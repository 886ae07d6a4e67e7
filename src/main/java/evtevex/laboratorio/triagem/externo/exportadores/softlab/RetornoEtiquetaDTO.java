package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Etiqueta de amostra devolvida pelo SoftLab (/api/Amostra): o pedido e a etiqueta em EPL.
 */
public class RetornoEtiquetaDTO {

	private String pedido;

	private String etiquetaEpl;

	public String getPedido() {
		return pedido;
	}

	public void setPedido(String pedido) {
		this.pedido = pedido;
	}

	public String getEtiquetaEpl() {
		return etiquetaEpl;
	}

	public void setEtiquetaEpl(String etiquetaEpl) {
		this.etiquetaEpl = etiquetaEpl;
	}

	/**
	 * Null quando o conteúdo não pôde ser lido; fora do Coleta Web o erro é exibido.
	 */
	public static List<RetornoEtiquetaDTO> fromJson(String json, boolean isColetaWeb) {
		try {
			return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					.readValue(json, new TypeReference<List<RetornoEtiquetaDTO>>() {
					});
		} catch (Exception e) {
			if (!isColetaWeb) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível ler as etiquetas do SoftLab.\n" + e.getMessage(), e.getStackTrace());
			}
			return null;
		}
	}
}
