/*
 * Result of a call to the invoice API: the message, the HTTP status code and, for successful
 * calls, the parsed invoice data. The constructor is private, so instances come from one of two
 * factories. getInstanciaDeConsulta attaches an empty DadosRespostaEnotas, and
 * converterJSONParaRespostaEnotas reads a JSON reply. The public setters let callers change either
 * kind afterwards.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class RespostaEnotas {
	
	private String message;
	private int httpStatusCode;
	private DadosRespostaEnotas data;
	
	private RespostaEnotas() {
		// Zero stands for a status not yet set, and it stays so when parsing stops before the
		// status is stored.
		httpStatusCode = 0;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public DadosRespostaEnotas getData() {
		return data;
	}
	public void setData(DadosRespostaEnotas data) {
		this.data = data;
	}
	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
	
	public static RespostaEnotas getInstanciaDeConsulta() {
		
		RespostaEnotas resposta = new RespostaEnotas();
		
		DadosRespostaEnotas dadosResposta = new DadosRespostaEnotas();
		
		resposta.setData(dadosResposta);
		
		return resposta;
	}
	
	public static RespostaEnotas converterJSONParaRespostaEnotas(JSONObject jsonObject, int httpStatusCode) {
		RespostaEnotas resposta = new RespostaEnotas();
	
		try {
			
			// message is read before the status is stored, so a reply without message throws
			// JSONException here and the result comes back with message null and httpStatusCode 0.
			resposta.setMessage(jsonObject.getString("message"));
			resposta.setHttpStatusCode(httpStatusCode);
			
			// Only status 200 fills data. For any other code data stays null and only message and
			// status are set.
			if(httpStatusCode == 200) {
				DadosRespostaEnotas dados = new DadosRespostaEnotas();
				
				JSONObject data = jsonObject.getJSONObject("data");
				
				// Each key of data is matched case-insensitively against the known names, and
				// unknown keys are skipped. JSON null becomes an empty string, or 0 for numeroRps.
				// enviadaPorEmail is read without a null check, so a null there throws and leaves
				// data unset.
				for(String c : JSONObject.getNames(data)) {
					if(c.equalsIgnoreCase("ambienteEmissao")) {
						dados.setAmbienteEmissao(data.isNull("ambienteEmissao") ? "" : data.getString("ambienteEmissao")); 
					}else if(c.equalsIgnoreCase("codigoVerificacao")) {
						dados.setCodigoVerificacao(data.isNull("codigoVerificacao") ? "" : data.getString("codigoVerificacao"));
					}else if(c.equalsIgnoreCase("dataAutorizacao")) {
						dados.setDataAutorizacao(data.isNull("dataAutorizacao") ? "" : data.getString("dataAutorizacao"));
					}else if(c.equalsIgnoreCase("enviadaPorEmail")) {
						dados.setEnviadaPorEmail(data.getBoolean("enviadaPorEmail"));
					}else if(c.equalsIgnoreCase("id")) {
						dados.setIdentificador(data.isNull("id") ? "" : data.getString("id"));
					}else if(c.equalsIgnoreCase("idExterno")) {
						dados.setIdExterno(data.isNull("idExterno") ? "" : data.getString("idExterno"));
					}else if(c.equalsIgnoreCase("motivoStatus")) {
						dados.setMotivoStatus(data.isNull("motivoStatus") ? "" : data.getString("motivoStatus"));
					}else if(c.equalsIgnoreCase("numero")) {
						dados.setNumero(data.isNull("numero") ? "" : data.getString("numero"));
					}else if(c.equalsIgnoreCase("numeroRps")) {
						dados.setNumeroRps(data.isNull("numeroRps") ? 0L : data.getLong("numeroRps"));
					}else if(c.equalsIgnoreCase("serieRps")) {
						dados.setSerieRps(data.isNull("serieRps") ? "" : data.getString("serieRps"));
					}else if(c.equalsIgnoreCase("status")) {
						dados.setStatus(data.isNull("status") ? "" : data.getString("status"));
					}else if(c.equalsIgnoreCase("linkDownloadPDF")) {
						dados.setLinkDownloadPDF(data.isNull("linkDownloadPDF") ? "" : data.getString("linkDownloadPDF"));
					}else if(c.equalsIgnoreCase("linkDownloadXML")) {
						dados.setLinkDownloadXML(data.isNull("linkDownloadXML") ? "" : data.getString("linkDownloadXML"));
					}
				}
				
				resposta.setData(dados);
			}
			
		}catch(JSONException e) {
		}
		
		return resposta;
	}

}
