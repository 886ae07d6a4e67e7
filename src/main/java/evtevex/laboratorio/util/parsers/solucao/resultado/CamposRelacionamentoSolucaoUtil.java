/*
 * Finds a Registro element in the result XML and wraps it in CamposImportacaoHPardini, taking the
 * XML either from a file the user picks or from the examessolucao table. Field paths are segments
 * of the form Name or Name:idName=idValue, joined by '|'. getNomeAtributo builds these segments,
 * ParserElemento reads them back, and procurarCampo with iguais matches them against the tree.
 * getMapCampoValor flattens an Exame element into a map from path to value, plus shortcut keys;
 * the recursive carregarCampos fills it and shares a list of the field names seen last.
 */
package evtevex.laboratorio.util.parsers.solucao.resultado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

public class CamposRelacionamentoSolucaoUtil {

    /**
     * Returns null for a null origin; any other origin must be an ElementoHPardini named Exame, or
     * the method throws. Each call starts with a new map and a new field list.
     */
    public static Map<String, Object> getMapCampoValor(Object origem){
        if (origem != null){
            Funcoes.validarInstanciaDe(ElementoHPardini.class, origem, "origem");
            ElementoHPardini superExa = (ElementoHPardini) origem;
            if (!superExa.getNome().equals("Exame"))
                throw new IllegalArgumentException("A origem especificada não é um elemento Exame");
            
            List<String> ultimosCampo = new LinkedList<String>();
            Map<String, Object> mapa = new HashMap<String, Object>();
            carregarCampos(mapa, superExa, "", ultimosCampo);
            return mapa;
        }
        return null;
    }

    // Carrega no mapa o valor de cada folha pelo seu caminho; Valor/Texto tambem pelo
    // valor do irmao anterior, e Metodo, UnidadeMedida e ValorReferencia pelo nome
    public static void carregarCampos(Map<String, Object> mapa, ElementoHPardini ele, String caminho, List<String> ultimosCampo){
        // A key holds the full path from the starting element: Exame, with child Resultado:seq=1
        // holding leaf Valor, gives "Exame|Resultado:seq=1|Valor". A later leaf with the same path
        // overwrites the earlier value.
        String novoCaminho = caminho + getNomeAtributo(ele);
        if (!ele.contemFilhos()){
            mapa.put(novoCaminho, ele.getValor());
            
            if (ele.getNome().equalsIgnoreCase("Valor") || ele.getNome().equalsIgnoreCase("Texto")) {
                // Trace: siblings Campo "Glicose" and then Valor "90" store "Glicose" -> "90" and
                // push "Glicose" onto ultimosCampo. A Valor or Texto at index 0 adds neither.
                int x = ele.getPai().getFilhos().indexOf(ele);
                
                if (x>0){                    
                    mapa.put(ele.getPai().getFilhos().get(x-1).getValor(),ele.getValor());
                    ultimosCampo.add(ele.getPai().getFilhos().get(x-1).getValor());
                }
            }
            
            // Only the last Metodo and the last UnidadeMedida met in traversal order stay under
            // their bare names.
            if (ele.getNome().equalsIgnoreCase("Metodo") || ele.getNome().equalsIgnoreCase("UnidadeMedida")) {                    
                    mapa.put(ele.getNome(),ele.getValor());
            }
                                    
                // Repeated ValorReferencia values build up, joined by "\n", under
                // "ValorReferencia" and under "ValorReferencia_<last field>". The second key
                // needs an earlier Valor/Texto with a previous sibling; without one it is
                // skipped.
                if (ele.getNome().equalsIgnoreCase("ValorReferencia")){
                    // After the Glicose trace, ValorReferencia "70-99" is stored under both
                    // ValorReferencia and ValorReferencia_Glicose. A second one, "<70", under the
                    // same last field makes both "70-99\n<70".
                    StringBuilder vRef =new StringBuilder();
                    if (mapa.containsKey(ele.getNome())) vRef.append(mapa.get(ele.getNome()) + "\n");
                    vRef.append(ele.getValor());
                    mapa.put(ele.getNome(), vRef.toString());
                    
                    if (!ultimosCampo.isEmpty()){
                    StringBuilder vRefCampo =new StringBuilder();
                    if (mapa.containsKey(ele.getNome()+"_"+ ultimosCampo.get(ultimosCampo.size()-1))) vRefCampo.append(mapa.get(ele.getNome()+"_"+ ultimosCampo.get(ultimosCampo.size()-1)) + "\n");
                    vRefCampo.append(ele.getValor());
                    mapa.put(ele.getNome() + "_" +ultimosCampo.get(ultimosCampo.size()-1), vRefCampo.toString());                    
                    }
                }
        }else{            
            // Inner elements store no value; the '|' is added once here so that every child path
            // shares this prefix.
            novoCaminho = novoCaminho + '|';
            for (ElementoHPardini filho : ele.getFilhos()){
                carregarCampos(mapa, filho, novoCaminho, ultimosCampo);
            }
        }
    }
    
    /**
     * Produces the same segment format that carregarCampos and ParserElemento use, so the result
     * can be passed to getCampoDoSuperExame.
     */
    public static String getStringCaminhoDeCampoSelecionado(ElementoHPardini[] caminho){
        StringBuilder bui = new StringBuilder();
        for (ElementoHPardini ele : caminho){
            if(bui.length() > 0) bui.append('|');
            bui.append(getNomeAtributo(ele));
        }
        return bui.toString();
    }

    /**
     * Gives "Resultado" for an element without an ID attribute and "Resultado:seq=1" for one with
     * ID attribute seq of value 1.
     */
    private static String getNomeAtributo(ElementoHPardini ele) {
        StringBuilder bui = new StringBuilder(ele.getNome());
        if (ele.contemAtributoID()){
            bui.append(':');
            bui.append(ele.getNomeAtributoID());
            bui.append('=');
            bui.append(ele.getValorAtributoID());
        }
        return bui.toString();
    }

    /**
     * Only a Registro root is accepted. A path whose first segment differs, or that names an ID
     * the element lacks, gives null instead of an exception.
     */
    public static ElementoHPardini getCampoDoSuperExame(ElementoHPardini superExame, String caminhoDoCampo) {
        Funcoes.validarNaoNull(superExame, ParserResultadoSolucao.ELEMENTO_REGISTRO);
        Funcoes.validarNaoNull(caminhoDoCampo, "caminhoDoCampo");
        if (!ParserResultadoSolucao.ELEMENTO_REGISTRO.equals(superExame.getNome())) 
            throw new IllegalArgumentException("O parâmetro "+ParserResultadoSolucao.ELEMENTO_REGISTRO+" não é o elemento "+ParserResultadoSolucao.ELEMENTO_REGISTRO+" do XML do Solução");
        ParserElemento parser = new ParserElemento(caminhoDoCampo);
        return procurarCampo(superExame, parser.proximoElemento(), parser);
    }
    
    /**
     * Returns the first leaf found depth-first; a matching leaf is returned even if the path has
     * more segments. The next segment is read once, before the children are tried, and the parser
     * is shared, so deeper levels consume the later segments. Once the path runs out, the
     * segment's null name matches nothing.
     */
    private static ElementoHPardini procurarCampo(ElementoHPardini eleHP, Elemento candidato, ParserElemento parser){
        if (iguais(eleHP, candidato.nome, candidato.idNome, candidato.idValor)){
            if (!eleHP.contemFilhos()) return eleHP;            
            Elemento novoCandidato = parser.proximoElemento();
            for (ElementoHPardini filho : eleHP.getFilhos()){
                ElementoHPardini encontrado = procurarCampo(filho, novoCandidato, parser);
                if (encontrado != null) return encontrado;
            }
        }
        return null;
    }
    /**
     * An element with an ID attribute matches only when both the ID name and the ID value are
     * equal. One without an ID matches only a segment with no ID name.
     */
    public static boolean iguais(ElementoHPardini elemento, String nomeCampo, String nomeID, String valorID){
        if (elemento != null && elemento.getNome().equals(nomeCampo)){
            if (elemento.contemAtributoID()){
                return elemento.getNomeAtributoID().equals(nomeID) && elemento.getValorAtributoID().equals(valorID);
            }else{
                return nomeID == null;
            }
        }

        return false;
    }
    
    /**
     * Shows an open dialog limited to .xml files. Cancelling, finding no matching Registro, or any
     * exception (logged) gives null.
     */
    public static CamposImportacao carregarCampos(String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai){
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();        
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Solução (*.xml)", "xml"));
            if (chooser.showOpenDialog(Laboratorio.getInstancia()) == JFileChooser.APPROVE_OPTION){
                try{                    
                    ElementoHPardini raiz = ParserResultadoSolucao.analisarXMLHPardini(chooser.getSelectedFile());
                    ElementoHPardini superExame = localizarSuperExame(raiz, codigoExameLabApoio);
                    if (superExame == null) return null;
                    return new CamposImportacaoHPardini(superExame, codigoExamePai, codigoMaterialPai);
                }catch (Exception e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CamposRelacionamentoHPardiniUtil: 93");
                }
            }
        return null;
    }
    
    /**
     * Tests the element before its children, so the first matching Registro in document order wins
     * and nothing below it is searched.
     */
    private static ElementoHPardini localizarSuperExame(ElementoHPardini ele, String codigoExame){
        if (ele.getNome().equals(ParserResultadoSolucao.ELEMENTO_REGISTRO) && 
            ele.contemFilhos() && 
            ele.getFilho(ParserResultadoSolucao.ELEMENTO_COD_EXAME).getValor().equals(codigoExame)){
                return ele;
        }
        if (ele.contemFilhos()){
            for (ElementoHPardini filho : ele.getFilhos()){
                ElementoHPardini superExame = localizarSuperExame(filho, codigoExame);
                if (superExame != null) return superExame;
            }
        }
        return null;
    }

    /**
     * Reads the stored XML for the default branch, the lab and the exam/material pair, keeps the
     * first Registro block, wraps tag contents in CDATA line by line, and parses it again. A
     * missing argument, no row, no Registro, or any code mismatch gives null.
     */
    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai) {
        StringBuilder SQL = new StringBuilder();
        Statement st = Conexao.getStatement();
        if (st != null && codigoLabExterno != null && codigoExameLabApoio != null){
            try{
                // The code needs at least two '|'. For "SG|GLI|1", mat is "SG" and exa is "GLI",
                // the text between the first and the last separator.
                String mat = codigoExameLabApoio.substring(0, codigoExameLabApoio.indexOf('|'));
                String exa = codigoExameLabApoio.substring(codigoExameLabApoio.indexOf('|')+1, codigoExameLabApoio.lastIndexOf('|'));
                StringBuilder sql = new StringBuilder("select eso_xml \n");
                sql.append("from examessolucao \n");
                sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                sql.append("  lae_codigo = ").append(codigoLabExterno).append(" and \n");
                sql.append("  eso_codexame = '").append(exa.replace("'", "''")).append("' and \n");
                sql.append("  eso_codmaterial = '").append(mat.replace("'", "''")).append("'");
                // SQL is empty until the query is appended here, so the SQLException message below
                // can show the query.
                ResultSet res = Conexao.executeQuery(st, SQL.append(sql));
                if (!res.next()) return null;
                String tmp = res.getString("eso_xml");
                if (tmp.indexOf("<Registro>")>-1){
                	// Keeps the text from the first <Registro> to the end of the first
                	// </Registro>; this search is case-sensitive.
                	tmp=tmp.substring(tmp.indexOf("<Registro>"), (tmp.indexOf("</Registro>")+"</Registro>".length()) );
                	String[] linhas=tmp.split("\n");
                	StringBuilder se=new StringBuilder();
                	for(String s:linhas){
                		// Lines that already hold a CDATA section are copied unchanged. Other
                		// lines try each tag in turn; the first match wraps the line, and a line
                		// with no match is copied as is.
                		if (s.toLowerCase().indexOf("![cdata[")>=0){
                			se.append(s).append("\n");
                		}else{
                			if (!verificaCDDATA("metodo",s,se))
	                			if (!verificaCDDATA("descricao",s,se))
    	            				if (!verificaCDDATA("nota",s,se))
        	        					if (!verificaCDDATA("observacao",s,se))
            	    						if (!verificaCDDATA("metodo",s,se))
						            			if (!verificaCDDATA("examenome",s,se))
                	    						if (!verificaCDDATA("valor",s,se))
                    								if (!verificaCDDATA("interpretacao",s,se))
                		    					se.append(s).append("\n");
                		}
                	}
                	// Encodes the text as ISO-8859-1 bytes, decodes them as UTF-8, then encodes
                	// again as ISO-8859-1 for the stream. At that last step, characters outside
                	// ISO-8859-1 become '?'.
                	String xmlRegistro=new String(se.toString().getBytes("ISO-8859-1"),"UTF-8");
                	ElementoHPardini superExame = ParserResultadoSolucao.analisarXMLHPardini(new ByteArrayInputStream(xmlRegistro.getBytes("ISO-8859-1")));
                	if (superExame == null 
                			|| (! superExame.getNome().equals(ParserResultadoSolucao.ELEMENTO_REGISTRO))
                		|| (! superExame.contemFilho(ParserResultadoSolucao.ELEMENTO_COD_EXAME))
                		|| (! superExame.getFilho(ParserResultadoSolucao.ELEMENTO_COD_EXAME).getValor().equals(exa))
                		|| (! superExame.getFilho(ParserResultadoSolucao.ELEMENTO_COD_MATERIAL).getValor().equals(mat)) ){
                			return null;
                	}
                    return new CamposImportacaoHPardini(superExame, codigoExamePai, codigoMaterialPai);
                }
            }catch (ParserResultadoHPardiniException e) {
                // Only parser, SQL and encoding exceptions are caught and logged; other runtime
                // exceptions reach the caller.
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoSolucao: 22");
            }catch (SQLException e) {                
                ErrorLogger.mostraMensagem(null, e.getMessage()+"\nSQL: "+SQL, e.getStackTrace(), "CarregaCamposRelacionamentoSolucao: 108");
            }catch(UnsupportedEncodingException e) {            	
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoSolucao: 113");
            }
        }
        return null;
    }
    
    // Se a linha abre com a tag do campo, acrescenta-a ao xml com o conteudo envolvido em CDATA
    private static boolean verificaCDDATA(String campo,String valor,StringBuilder xml){
    	final String abre="<"+campo+">";
    	final String fecha="</"+campo+">";
    	// The tests use the lower-cased line, so "<Valor>" matches campo "valor". The trimmed line
    	// must start with the opening tag and contain the closing tag. "  <Valor>5 < 10</Valor>"
    	// becomes "  <Valor><![CDATA[5 < 10]]></Valor>".
    	if ((valor.toLowerCase().indexOf(abre)>=0)&&(valor.toLowerCase().indexOf(fecha)>=0)&&(valor.trim().toLowerCase().startsWith(abre))){
    		xml.append(valor.substring(0,(valor.toLowerCase().indexOf(abre)+abre.length()))+"<![CDATA["+valor.substring((valor.toLowerCase().indexOf(abre)+abre.length()),(valor.toLowerCase().indexOf(fecha)))+"]]>"+valor.substring((valor.toLowerCase().indexOf(fecha)))+"\n");
    		return true;    
    	}
    	return false;
    }
}
