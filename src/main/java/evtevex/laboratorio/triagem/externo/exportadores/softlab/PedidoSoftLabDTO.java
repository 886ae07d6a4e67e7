/*
 * Holds the patient and requisition data of a SoftLab order and serializes it to JSON with Jackson
 * through its public getters, including the nested ExameDTO and CampoDTO lists. fromRegistro fills
 * everything except exames, so the caller sets them, for instance from ExameDTO.getExames, before
 * calling toJson; otherwise an empty array is sent.
 */
package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pedido enviado ao SoftLab (/api/Pedido). codigoLis é a filial e a requisição com zeros à
 * esquerda, mais ".sequencial" quando a requisição é reenviada.
 */
public class PedidoSoftLabDTO {

	private String codigoLis;
	private String nomePaciente;
	private String sexo;
	private String dataNascimento;
	private String dataColeta;
	private List<ExameDTO> exames = new ArrayList<ExameDTO>();

	public String getCodigoLis() {
		return codigoLis;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	public String getSexo() {
		return sexo;
	}

	public String getDataNascimento() {
		return dataNascimento;
	}

	public String getDataColeta() {
		return dataColeta;
	}

	public List<ExameDTO> getExames() {
		return exames;
	}

	public void setExames(List<ExameDTO> exames) {
		this.exames = exames;
	}

	public static PedidoSoftLabDTO fromRegistro(Registro requisicao, Integer sequencial, int digitosTuboFilial, int digitosTuboRequisicao) {
		PedidoSoftLabDTO pedido = new PedidoSoftLabDTO();
		// A null or non-positive sequence means no suffix; 3 gives ".3". This must stay in step
		// with ExclusaoLoteSoftLab so that a cancel reaches the same code.
		String seq = sequencial != null && sequencial > 0 ? "." + sequencial : "";
		pedido.codigoLis = Funcoes.preencheZero(requisicao.getString("fil_codigo"), digitosTuboFilial)
				+ Funcoes.preencheZero(requisicao.getString("req_codigo"), digitosTuboRequisicao) + seq;
		pedido.nomePaciente = requisicao.getString("pac_nome");
		pedido.sexo = requisicao.getString("pac_sexo");
		pedido.dataNascimento = formatarData(requisicao.getValor("pac_datanasc"));
		pedido.dataColeta = formatarData(requisicao.getValor("req_data"));
		return pedido;
	}

	private static String formatarData(Object data) {
		if (data instanceof Date) {
			// Dates go out as yyyy-MM-dd; a new formatter per call avoids sharing
			// SimpleDateFormat, which is not thread-safe.
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) data);
		}
		// Values that are not Date are sent as their toString text and null stays null, so no date
		// format is enforced for them.
		return data == null ? null : data.toString();
	}

	public String toJson() throws JsonProcessingException {
		// Every public getter becomes a JSON property named after it, so adding a getter changes
		// the payload.
		return new ObjectMapper().writeValueAsString(this);
	}
}
