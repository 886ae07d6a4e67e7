package evtevex.laboratorio.digitacao;

import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.ComponenteValor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Disponibiliza os simbolos encontrados em expressoes  e em arquivos xml referenciados por
 * tags propertie e disponibiliza componentes de digitacao para auxiliar na resolucao de sub-expressoes
 * dentro de expressoes
 *
 */
public class TabelaSimbolos implements Serializable {

	/**
	 * Simbolos e seus respectivos valores, podendo ser String, Integer e Float
	 */
	private Map<String, Object> simbolos = new HashMap<String, Object>();
	
	/**
	 * Lista de TabelaSimbolosListener que serão notificados caso alguma execução de {@link Expressao} não encontre
	 * um campo de digitação na Tabela de Simbolos
	 * 
	 */
	private ArrayList<TabelaSimbolosListener> listener = new ArrayList<TabelaSimbolosListener>();
	
	/**
	 * Campos de digitacao utilizados por formulario 
	 */
	private Map<String, CampoDigitacao> campos = new HashMap<String, CampoDigitacao>();
	
	/**
	 * Simbolos e seus respectivos valores, possueis valores String, Integer e Float
	 * Estas hashs são utilizadas para armazenar simbolos que não despojam do ciclo de digitação,
	 * ex: procial, idade, sexo
	 */
	private Map<String , Object> simbolosExternos = new HashMap<String, Object>();
	
	/**
	 * Looks up a symbol case-insensitively. simbolo must not be null. External symbols are copied
	 * after form symbols, so an external value wins on the same key. A key that is present with a
	 * null value counts as found and returns null.
	 */
	public Object getValor(String simbolo){
		Object valor = null;
		HashMap<String, Object> tmp = new HashMap<String, Object>();
		if(simbolos != null){
			tmp.putAll(simbolos);
		}
		if(simbolosExternos != null){
			tmp.putAll(simbolosExternos);
		}
		
		if(tmp != null){
			// The listeners are asked only when the key is absent and at least one listener is
			// registered. Each listener is called in turn, and the last one's answer is returned.
			if(tmp.containsKey(simbolo.toLowerCase()) || listener.size() == 0){
				valor = tmp.get(simbolo.toLowerCase());
				// A stored ComponenteValor is unwrapped to its current value.
				valor = valor instanceof ComponenteValor ? ((ComponenteValor)valor).getValor() : valor;
			}else{
					for (TabelaSimbolosListener l: listener){
						Object valorRetorno = null;
						valor = l.simboloNaoLocalizado(simbolo);
					}
			}
		}
		return valor;
	}
	
	/**
	 * Retorna o campo de digitacao correspondente ao nome informado
	 * @param nomeCampo nome do campo a ser procurado
	 * @return um objeto CampoDigitacao correspondente a procura ou null
	 */
	public CampoDigitacao getCampoDigitacao(String nomeCampo){
		// Keys are stored lowercased by setCampoDigitacao, so this lookup ignores case. nomeCampo
		// must not be null.
		if(campos != null && campos.get(nomeCampo.toLowerCase()) != null){
			return campos.get(nomeCampo.toLowerCase());
		}
		return null;
	}
	
	/**
	 * Retorna um Map do tipo String/ComponenteValor contendo os campos de digitacao utilizados pela tabela
	 * @return HashMap com os valores da tabela
	 */
	public Map<String, ComponenteValor> getComponentesValor(){
		// External entries are copied second, so they replace form entries with the same key. Only
		// ComponenteValor values are kept.
		Map<String, ComponenteValor> mapa = new HashMap<String, ComponenteValor>();
		for (String chave: simbolos.keySet()){
			Object obj = simbolos.get(chave);
			if(obj instanceof ComponenteValor)
				mapa.put(chave,(ComponenteValor)obj);
		}
		for (String chave: simbolosExternos.keySet()){
			Object obj = simbolosExternos.get(chave);
			if(obj instanceof ComponenteValor)
				mapa.put(chave,(ComponenteValor)obj);
		}
		return mapa;
	}
	
	/**
	 * Seta os dados definidos por um Map do tipo < String,Object > na tabela de simbolos
	 * @param dados Map do tipo < String,Object >
	 */
	public void setDados(Map<String,Object> dados){
		// This merges into the existing symbols rather than replacing them. Keys that differ only
		// in case collapse into one entry, and whichever is iterated last wins.
		if(dados != null){
			for (String simb: dados.keySet()){
				simbolos.put(simb.toLowerCase(), dados.get(simb));
			}
		}
	}
	
	/**
	 * Seta os dados definidos por um Map do tipo < String,Object > nas hashs referentes aos dados externos
	 * @param dados Map do tipo < String,Object >
	 */
	public void setDadosExternos(Map<String,Object> dados){
		if(dados != null){
			for (String simb: dados.keySet()){
				simbolosExternos.put(simb.toLowerCase(), dados.get(simb));
			}
		}
	}
	
	/**
	 * Seta um dado simbolo na tabela de simbolos
	 * @param simbolo nome do simbolo
	 * @param valor valor do simbolo
	 */
	public void setSimbolo(String simbolo, Object valor){
		// A null name or null value is ignored, so a symbol cannot be cleared through this method.
		if(simbolo != null && valor != null){
			simbolos.put(simbolo.toLowerCase(), valor);
		}
	}
	 
	/**
	 * Seta os campos de digitação da tabela
	 * @param campo Campo de digitação a ser inserido na hash de campos de digitação
	 */
	public void setCampoDigitacao(CampoDigitacao campo){
		if(campo != null && campos != null){
			// The field's name must be non-null. It is keyed lowercased, and a later field with
			// the same name replaces the earlier one.
			campos.put(campo.getNome().toLowerCase(), campo);
		}
	}
	
	/**
	 * Limpa os valores da tabela de simbolos
	 */
	public void limpar(){
		// Only values are cleared. Typing fields and listeners stay registered.
		simbolos.clear();
		simbolosExternos.clear();
	}
	
	/**
	 * Limpa os simbolos (dados do formulario)
	 */
	public void limparDados(){
		simbolos.clear();
	}
	
	/**
	 * Limpa os simbolos externos
	 */
	public void limparDadosExternos(){
		simbolosExternos.clear();
	}
	
	public void adicionaListener(TabelaSimbolosListener l){
		// An equal listener is not added twice.
		if(!listener.contains(l)) listener.add(l);
	}

	/**
	 * Returns the live map. Changes made by the caller affect lookups.
	 */
	public Map<String, Object> getSimbolos() {
		return simbolos;
	}

	public ArrayList<TabelaSimbolosListener> getListener() {
		return listener;
	}

	public Map<String, Object> getSimbolosExternos() {
		return simbolosExternos;
	}
}
