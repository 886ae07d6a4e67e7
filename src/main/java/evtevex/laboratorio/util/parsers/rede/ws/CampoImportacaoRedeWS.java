/*
 * Builds an ordered map of importable result fields from a result XML, which the rest of the
 * program reads through getCamposImportacao. Each "resultado" block is scanned for its "campos"
 * blocks: each field's desc_apelido becomes a key mapped to its apelido, plus six derived keys for
 * unit, reference value, method and the like. Each block's date, time and responsible entries are
 * added after its fields. The constructor does all the parsing; the getters only return what it
 * stored or was given.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.StringUtil;

import java.util.LinkedHashMap;

public class CampoImportacaoRedeWS implements CamposImportacao
{
	LinkedHashMap<String, String> linhas = new LinkedHashMap<String, String>();
	
	private String versao;
	private String codigoExame;
	private String codigoExamePai;
	private Integer codigoMaterialPai;
	
	public CampoImportacaoRedeWS(String xmlRedeWS, String xmlExameLabApoio, String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai)
	{
	    this.codigoExamePai = codigoExamePai;
	    this.codigoMaterialPai = codigoMaterialPai;
        // Inserted first so the empty "Nenhum" choice heads the map's insertion order.
        linhas.put("", "Nenhum");
        String linhasResultado[] = StringUtil.getValores(xmlRedeWS, "resultado");
        if(linhasResultado.length > 0)
        {
	        for(String linha : linhasResultado)
	        {
	            String linhasCampos[] = StringUtil.getValores(linha, "campos");
	            for(String linhaCamp : linhasCampos)
	            {
	                StringUtil.getValores(linhaCamp, "campos");
	                String exame = StringUtil.getValor(linhaCamp, "desc_apelido");
	                // A repeated desc_apelido overwrites the earlier value but keeps its original
	                // position, since LinkedHashMap keeps the order of first insertion.
	                linhas.put(exame, StringUtil.getValor(linhaCamp, "apelido"));
	                // For desc_apelido "Glicose" this adds "unidadeMedida_Glicose" mapped to
	                // "Unidade de medida Glicose", and likewise for the five keys below.
	                linhas.put("unidadeMedida_" + exame, "Unidade de medida " + exame);
	                linhas.put("valorReferencia_" + exame, "Valor de referência " + exame);
	                linhas.put("metodologia_" + exame, "Metodologia " + exame);
	                linhas.put("culturaPositiva_" + exame, "Cultura positiva " + exame); 
	                linhas.put("tsaRealizado_" + exame, "TSA realizado " + exame); 
	                linhas.put("notaLaudo_" + exame, "Nota laudo " + exame);
	            }
	            // Here the keys are the tag values themselves, not fixed names, and each is paired
	            // with its desc_ text.
	            linhas.put(StringUtil.getValor(linha, "data"), StringUtil.getValor(linha, "desc_data"));
	            linhas.put(StringUtil.getValor(linha, "hora"), StringUtil.getValor(linha, "desc_hora"));
	            linhas.put(StringUtil.getValor(linha, "responsavel"), StringUtil.getValor(linha, "desc_responsavel")); 
	        }
        }
	}
	
	public String getVersao()
	{
		return versao;
	}

	public String getCodigoExameLabExterno()
	{
		return codigoExame;
	}

	public Object getCamposImportacao()
	{	
		return linhas;
	}

	public Object getCodigoExame()
	{
		return codigoExamePai;
	}

	public Integer getMaterialPaiDesm()
	{
		return codigoMaterialPai;
	}
}
