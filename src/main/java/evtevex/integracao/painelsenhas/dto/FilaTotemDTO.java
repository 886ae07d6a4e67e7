/*
 * Holds one totem queue's data and builds a list of them from a JSON array through the static
 * parse method, which creates each object and fills it through the setters. The date and time
 * values arrive as raw strings and are stored that way, with no conversion or validation of any
 * field.
 */
package evtevex.integracao.painelsenhas.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilaTotemDTO {

	private int id;
	private String nome;
	private String prioridade;
	private String letraInicial;
	private boolean existeSenhas;
	private int quantidadeSenhasNaoChamadas;
	private String dataHoraUltimaSenhaGerada;
	private String dataHoraPrimeiraSenhaGerada;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public String getPrioridade() {
		return prioridade;
	}
	
	public void setPrioridade(String prioridade) {
		this.prioridade = prioridade;
	}
	
	public String getLetraInicial() {
		return letraInicial;
	}
	
	public void setLetraInicial(String letraInicial) {
		this.letraInicial = letraInicial;
	}
	
	public boolean isExisteSenhas() {
		return existeSenhas;
	}
	
	public void setExisteSenhas(boolean existeSenhas) {
		this.existeSenhas = existeSenhas;
	}

	public int getQuantidadeSenhasNaoChamadas() {
		return quantidadeSenhasNaoChamadas;
	}

	public void setQuantidadeSenhasNaoChamadas(int tamanhoFilaSenhas) {
		this.quantidadeSenhasNaoChamadas = tamanhoFilaSenhas;
	}

	public String getDataHoraUltimaSenhaGerada() {
		return dataHoraUltimaSenhaGerada;
	}

	public void setDataHoraUltimaSenhaGerada(String dataHoraUltimaSenhaGerada) {
		this.dataHoraUltimaSenhaGerada = dataHoraUltimaSenhaGerada;
	}

	public String getDataHoraPrimeiraSenhaGerada() {
		return dataHoraPrimeiraSenhaGerada;
	}

	public void setDataHoraPrimeiraSenhaGerada(String dataHoraPrimeiraSenhaGerada) {
		this.dataHoraPrimeiraSenhaGerada = dataHoraPrimeiraSenhaGerada;
	}

	/**
	 * Returns a new list in the array's order, and an empty array gives an empty list. Each
	 * element is read inside its own try, so an element that is not an object, lacks any of the
	 * eight keys or has a value of the wrong type is skipped after its stack trace is printed. The
	 * result can therefore be shorter than the input.
	 */
	public static List<FilaTotemDTO> parse(JSONArray jsonArray) {
		List<FilaTotemDTO> retorno = new ArrayList<>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				FilaTotemDTO fila = new FilaTotemDTO();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				fila.setId(jsonObject.getInt("id"));
				fila.setLetraInicial(jsonObject.getString("letraInicial"));
				fila.setNome(jsonObject.getString("nome"));
				fila.setExisteSenhas(jsonObject.getBoolean("existeSenhas"));
				fila.setPrioridade(jsonObject.getString("prioridade"));
				// The key read here, quantidadeSenhasNaoChamada, differs from the field name.
				fila.setQuantidadeSenhasNaoChamadas(jsonObject.getInt("quantidadeSenhasNaoChamada"));
				fila.setDataHoraUltimaSenhaGerada(jsonObject.getString("dataHoraUltimaSenhaGerada"));
				fila.setDataHoraPrimeiraSenhaGerada(jsonObject.getString("dataHoraPrimeiraSenhaGerada"));
				// The object is added only after every key has been read, so no half-filled object
				// enters the list.
				retorno.add(fila);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return retorno;
	}
	
}
