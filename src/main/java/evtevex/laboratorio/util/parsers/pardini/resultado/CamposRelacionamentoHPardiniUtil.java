package evtevex.laboratorio.util.parsers.pardini.resultado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

/**
 * Centraliza operações relacionadas à montagem do mapa de campos do XML do H. Pardini, gerando os dados para
 * a importação de resultados.
 */
public class CamposRelacionamentoHPardiniUtil {
	
	/**
     * Visita todos os campos do XML do H. Pardini.<br>
     * Para cada folha da árvore de campos, um par <i>caminho no XML do H. Pardini, valor do campo</i> será armazenado
     * no mapa retornado.
     * <p>
     * Por exemplo, o campo RESPOSTA sobre RESPOSTA|TAGS|TAG:NOME=FTSHB
     * será armazenado com o caminho RESPOSTA|TAGS|TAG:NOME=FTSHB
     *
     * @param origem o elemento SuperExame de origem dos campos, representado por um objeto do tipo {@link ElementoHPardini};
     * pode ser <code>null</code>
     * @param resultadoAtual recebe os valores das folhas, cada um envolvido pela tag do exame
     * @param reg registro com dados do código do exame laboratorial interno
     * @return o mapa com os caminhos dos campos como chaves e seus valores, representados por objetos do tipo
     * <code>String</code>; <code>null</code> caso <code>origem</code> seja <code>null</code>
     * @throws IllegalArgumentException caso <code>origem</code> não seja um "SuperExame"
     */
    public static Map<String,Object> getMapCampoValor(Object origem, StringBuilder resultadoAtual, Registro reg) {
        // A null origem returns null without validation. Any other value must be an
        // ElementoHPardini named SuperExame.
        if (origem != null) {
            Funcoes.validarInstanciaDe(ElementoHPardini.class, origem, "origem");
            ElementoHPardini superExa = (ElementoHPardini) origem;
            if (!superExa.getNome().equals("SuperExame"))
                throw new IllegalArgumentException("A origem especificada não é um elemento SuperExame");

            Map<String,Object> mapa = new HashMap<String,Object>();
            carregarCampos(mapa, superExa, "", resultadoAtual, reg);
            return mapa;

        } else {
            return null;
        }
    }
	
	/**
     * Uma chamada recursiva a esse método irá preencher o mapa com todos os dados de origem.
     */
    public static void carregarCampos(Map<String,Object> mapa, ElementoHPardini ele, String caminho, StringBuilder resultadoAtual, Registro reg) {
        // The root name is part of every key, so a CodExmApoio leaf under the root is stored as
        // "SuperExame|CodExmApoio".
        String novoCaminho = caminho + getNomeAtributo(ele);

        if (!ele.contemFilhos()) {
            // Leaves with the same path overwrite one another in the map. resultadoAtual still
            // receives every leaf value.
            mapa.put(novoCaminho, ele.getValor());
            atualizaXmlResultadoAtual(reg, resultadoAtual, ele);
            adicionaValorExameDesmemmbrado(reg, mapa, ele, novoCaminho);

        } else {
            // Separator between levels. It must match getStringCaminhoDeCampoSelecionado so that
            // selected paths match these keys.
            novoCaminho += "|";
            for(ElementoHPardini filho : ele.getFilhos()) {
                carregarCampos(mapa, filho, novoCaminho, resultadoAtual, reg);
            }
        }
    }
    
    /**
     * Quando o registro possui código de exame, adiciona ao mapa o valor do campo também sob a chave
     * <i>caminho@exa_codigo#mco_codigo</i>, identificando o exame desmembrado.
     * */
    private static void adicionaValorExameDesmemmbrado(Registro reg, Map<String, Object> dados, ElementoHPardini ele, String caminho){
        if(reg.getString("exa_codigo") != null) {
            dados.put(caminho.trim() + "@" +  reg.getString("exa_codigo") + "#" + reg.getString("mco_codigo"), ele.getValor());
        }
    }

    private static void atualizaXmlResultadoAtual(Registro reg, StringBuilder resultadoAtual, ElementoHPardini ele) {
        // The tag is exameFilho when present, otherwise exa_codigo, always in lower case. If both
        // are null this throws NullPointerException.
        String tag = reg.getValor("exameFilho")== null ? reg.getValor("exa_codigo").toString() : reg.getValor("exameFilho").toString() ;
        tag = tag.toLowerCase();

        resultadoAtual.append("<").append(tag).append(">");
        resultadoAtual.append(ele.getValor());
        resultadoAtual.append("</").append(tag).append(">");
    }

    /**
     * Retorna o <i>caminho</i> no XML original do H. Pardini dos campos informados.
     * O caminho é composto por uma seqüência de identificadores de campo separados por um '|'.<br>
     * Um identificador de campo é um dos:
     * <ul>
     *    <li> nome do campo</li>
     *    <li> nome do campo, seguido de ':', seguido do nome do atributo que o identifica, seguido de '=',
     *         seguido do valor desse atributo</li>
     * </ul>
     * <p>
     * Por exemplo, dado o campo REFERENCIA existente sobre
     * RESPOSTA|TAGS|TAG:NOME=GLUSP|REFERENCIAS|REFERENCIA
     * este método retorna exatamente essa seqüência para REFERENCIA.
     *
     * @param caminho array com os elementos do caminho, do primeiro ao último
     */
    public static String getStringCaminhoDeCampoSelecionado(ElementoHPardini[] caminho) {
        // '|' is written only between elements, so an empty array gives "" and one element gives
        // just its identifier.
        StringBuilder bui = new StringBuilder();
        for(ElementoHPardini ele : caminho) {
            if (bui.length() > 0) bui.append('|');
            bui.append( getNomeAtributo(ele) );
        }
        return bui.toString();
    }

    /**
     * Retorna o nome do elemento acompanhado do nome e do valor do atributo identificador, caso o elemento
     * contenha esse atributo. Caso contrário, retorna apenas o nome do elemento.
     */
    private static String getNomeAtributo(ElementoHPardini ele) {
        StringBuilder bui = new StringBuilder(ele.getNome());
        if (ele.contemAtributoID()) {
            bui.append(':');
            bui.append(ele.getNomeAtributoID());
            bui.append('=');
            bui.append(ele.getValorAtributoID());
        }
        return bui.toString();
    }
    
    /**
     * Retorna o elemento que corresponde ao caminho de campo informado.
     *
     * @param superExame o elemento SuperExame original do XML
     * @param caminhoDoCampo como retornado pelo método {@link #getStringCaminhoDeCampoSelecionado(ElementoHPardini[])}
     * @return o elemento que corresponde ao caminho informado ou <code>null</code> caso não seja encontrado
     */
    public static ElementoHPardini getCampoDoSuperExame(ElementoHPardini superExame, String caminhoDoCampo) {
        Funcoes.validarNaoNull(superExame, "superExame");
        Funcoes.validarNaoNull(caminhoDoCampo, "caminhoDoCampo");
        if (!"SuperExame".equals(superExame.getNome()))
            throw new IllegalArgumentException("O parâmetro superExame não é o elemento SuperExame do XML do H. Pardini");

        // The first path element read here must match the SuperExame itself.
        ParserElemento parser = new ParserElemento(caminhoDoCampo);
        return procurarCampo(superExame, parser.proximoElemento(), parser);
    }

    /**
     * Compara o elemento com o <code>candidato</code> e, se forem iguais, visita os filhos do elemento
     * comparando-os com o <b>próximo</b> candidato obtido do <code>parser</code>.
     * <p>
     * O <code>parser</code> já está posicionado sobre o <b>próximo</b> elemento, isto é, sobre o elemento que deverá
     * ser o próximo candidato, no caso de encontrarmos o elemento correto e ainda haver elementos filhos dele a serem
     * comparados.
     *
     * @param eleHP o elemento comparado ao <code>candidato</code> e sobre o qual procuraremos pelos filhos
     * @param candidato o candidato
     * @param parser o parser do caminho correspondente ao campo
     * @return o campo localizado ou <code>null</code> caso o elemento correto não tenha sido encontrado
     *
     * @see #iguais(ElementoHPardini, String, String, String)
     */
    private static ElementoHPardini procurarCampo(ElementoHPardini eleHP, Elemento candidato, ParserElemento parser) {
        // A matching element with no children is returned right away. Among siblings, the first
        // match in document order wins.
        if (iguais(eleHP, candidato.nome, candidato.idNome, candidato.idValor)) {
            if (!eleHP.contemFilhos())
                return eleHP;
            // Read once per level, so every child is compared against the same path element.
            Elemento novoCandidato = parser.proximoElemento();
            for (ElementoHPardini filho : eleHP.getFilhos()) {
                ElementoHPardini encontrado = procurarCampo(filho, novoCandidato, parser);
                if (encontrado != null)
                    return encontrado;
            }
        }
        return null;
    }

    /**
     * Retorna <code>true</code> caso o elemento tenha o nome do campo e, se possuir atributo ID, o mesmo nome e
     * valor de ID; um elemento sem atributo ID só é igual quando <code>nomeID</code> é <code>null</code>.
     */
    public static boolean iguais(ElementoHPardini elemento, String nomeCampo, String nomeID, String valorID) {
        // A null element never matches.
        if (elemento != null && elemento.getNome().equals(nomeCampo)) {
            // elementos com atributo ID devem coincidir em nome e valor do ID
            if (elemento.contemAtributoID()) {
                return elemento.getNomeAtributoID().equals(nomeID) && elemento.getValorAtributoID().equals(valorID);
            } else {
                return nomeID == null;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Carrega os campos de importação a partir do arquivo XML escolhido pelo usuário, se houver.<br>
     * Em caso de erro na leitura, é exibida uma mensagem de erro.
     *
     * @param codigoExameLabApoio como informado no XML do lab. externo, por exemplo, "1091|36|2"
     * @param codigoExamePai código do exame pai, exatamente como informado no cadastro do layout
     * @param codigoMaterialPai código do material pai, exatamente como informado no cadastro do layout
     * @return os campos de importação, encapsulados em um objeto que implementa a interface <code>CamposImportacao</code>;
     * o tipo do campo é o elemento SuperExame do XML do lab. Pardini, isto é, um objeto do tipo {@link ElementoHPardini}
     * @see evtevex.laboratorio.util.parsers.CamposImportacao#getCamposImportacao()
     */
    public static CamposImportacao carregarCampos(String codigoExameLabApoio,String codigoExamePai,Integer codigoMaterialPai) {

        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        // Removing the "all files" filter leaves only .xml files selectable.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter( ComponenteFactory.novoFileFilter("Arquivo XML do Lab. H. Pardini (*.xml)", "xml") );

        // Returns null when the user cancels, when no SuperExame has the code, or after a read
        // error has been shown.
        if (chooser.showOpenDialog(Laboratorio.getInstancia()) == JFileChooser.APPROVE_OPTION) {
            try {
                ElementoHPardini raiz = ParserResultadoHPardini.analisarXMLHPardini(chooser.getSelectedFile());
                ElementoHPardini superExame = localizarSuperExame(raiz, codigoExameLabApoio);
                if(superExame == null)
                    return null;
                else
                    return new CamposImportacaoHPardini(superExame, codigoExamePai, codigoMaterialPai, "");
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null,  e.getMessage(), e.getStackTrace(), "CamposRelacionamentoHPardiniUtil: 93");
            }
        }
        return null;
    }

    /**
     * Localiza a partir do elemento informado o elemento SuperExame que possui, na tag CodExmApoio, o código
     * de exame definido no cadastro do layout.
     *
     * @param ele o elemento da árvore a ser visitado
     * @param codigoExame o código do exame no lab. externo, como definido no cadastro do layout
     * @return o próprio elemento, caso seja correspondente ao código indicado; senão, o primeiro descendente
     * correspondente ou <code>null</code>
     */
    private static ElementoHPardini localizarSuperExame(ElementoHPardini ele, String codigoExame) {
        // Depth-first: the first matching SuperExame in document order is returned, and the
        // children of a matching SuperExame are not searched.
        if (ele.getNome().equals("SuperExame") && ele.contemFilhos() && ele.getFilho("CodExmApoio").getValor().equals(codigoExame)) {
            return ele;
        } else if (ele.contemFilhos()) {
            for(ElementoHPardini filho : ele.getFilhos()) {
                ElementoHPardini superExame = localizarSuperExame(filho, codigoExame);
                if (superExame != null)
                    return superExame;
            }
        }
        return null;
    }

    /**
     * Carrega os campos do XML direto do banco, automaticamente
     * @param codigoLabExterno código do laboratório externo
     * @param codigoExameLabApoio como informado no XML do lab. externo, por exemplo, "1091|36|2"
     * @param codigoExamePai código do exame pai, exatamente como informado no cadastro do layout
     * @param codigoMaterialPai código do material pai, exatamente como informado no cadastro do layout
     * @return os campos de importação, encapsulados em um objeto que implementa a interface <code>CamposImportacao</code>;
     * o tipo do campo é o elemento SuperExame do XML do lab. Pardini, isto é, um objeto do tipo {@link ElementoHPardini}
     * @see evtevex.laboratorio.util.parsers.CamposImportacao#getCamposImportacao()
     */

    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno,String codigoExameLabApoio,String codigoExamePai,Integer codigoMaterialPai){
        StringBuilder SQL= new StringBuilder();
        Statement st = Conexao.getStatement();
        // Nothing is queried without a statement, a lab code and an exam code.
        if(st == null || codigoLabExterno == null || codigoExameLabApoio == null){
            return null;
        }
        try {
            // The code is split on '|': "1091|36|2" gives mat "1091" and exa "36". A code without
            // '|' throws StringIndexOutOfBoundsException, which none of the catches below handle.
            String mat = codigoExameLabApoio.substring(0,codigoExameLabApoio.indexOf('|'));
            String exa = codigoExameLabApoio.substring(codigoExameLabApoio.indexOf('|')+1,codigoExameLabApoio.lastIndexOf('|'));
            StringBuilder sql = new StringBuilder("select ehp_xml \n");
            sql.append("from examespardini \n");
            sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
            sql.append("  lae_codigo = ").append(codigoLabExterno).append(" and \n");
            sql.append("  ehp_codexame = '").append(exa.replace("'", "''")).append("' and \n");
            sql.append("  ehp_codmaterial = '").append(mat.replace("'", "''")).append("'");

            // SQL is empty until the query is appended here, and the SQLException message prints
            // it.
            ResultSet res = Conexao.executeQuery(st,SQL.append(sql));

            // Only the first row is used.
            if(res.next()) {
                String tmp = res.getString("ehp_xml");
                ElementoHPardini superExame ;
                String responsavelExecucao =  montaCnes();

                // The check is case-sensitive. Without a "<SuperExame>" opening tag the result is
                // null.
                if(tmp.indexOf("<SuperExame>") > -1){
                    // Every closing tag becomes the responsavelExecucao block, and one closing tag
                    // is appended after it. The block ends up as the last child, and the substring
                    // below ends at that closing tag.
                    tmp = tmp.trim().replace("</SuperExame>",responsavelExecucao+"");
                    tmp += "\n</SuperExame>";
                    tmp = tmp.substring(tmp.indexOf("<SuperExame>"),tmp.indexOf("</SuperExame>")+"</SuperExame>".length());
                    String[] linhas = tmp.split("\n");
                    StringBuilder se = new StringBuilder();
                    for(String s : linhas){
                        // Lines that already contain CDATA are kept unchanged.
                        if(s.toLowerCase().indexOf("![cdata[") >= 0 ){
                            se.append(s+"\n");
                        }else if(!verificaCDDATA("metodo", s, se)){
                            if(!verificaCDDATA("descricao", s, se)){
                                if(!verificaCDDATA("nota", s, se)){
                                    if(!verificaCDDATA("observacao", s, se)){
                                        if(!verificaCDDATA("metodo", s, se)){
                                            if(!verificaCDDATA("examenome", s, se)){
                                                if(!verificaCDDATA("valor", s, se)){
                                                    if(!verificaCDDATA("interpretacao", s, se)){
                                                        se.append(s+"\n");
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // Reads the Latin-1 bytes of the text back as UTF-8. The two chars "Ã©" become
                    // "é". The next line encodes to ISO-8859-1 again, so chars outside Latin-1
                    // become '?'.
                    String xmlSe = new String(se.toString().getBytes("ISO-8859-1"),"UTF-8");
                    superExame = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(xmlSe.getBytes("ISO-8859-1")));
                    // Returned only when the parsed root is a SuperExame whose CodExmApoio equals
                    // the full code, for example "1091|36|2", and not just its exam part.
                    if(superExame != null &&
                            superExame.getNome().equals("SuperExame") &&
                            superExame.contemFilho("CodExmApoio") &&
                            superExame.getFilho("CodExmApoio").getValor().equals(codigoExameLabApoio)){
                        return new CamposImportacaoHPardini(superExame, codigoExamePai, codigoMaterialPai, "");
                    }
                }
            }

        } catch (ParserResultadoHPardiniException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoHPardini: 22");
            return null;
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "CarregaCamposRelacionamentoHPardini: 108");
            return null;
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoHPardini: 113");
            return null;
        }
        return null;
    }

    /**
     * Fixed block with single-space values, added to every SuperExame loaded from the database.
     */
    private static String montaCnes() {
        StringBuilder xml = new StringBuilder();
        xml.append("<responsavelExecucao>\n");
        xml.append(montaTag("CNESLaboratorioExecutante", " "));
        xml.append(montaTag("NomeLaboratorioExecutante", " "));
        xml.append("<execucaoTerceirizada>\n");
        xml.append(montaTag("CNESLaboratorioExecutante", " "));
        xml.append(montaTag("NomeLaboratorioExecutante", " "));
        xml.append("</execucaoTerceirizada>\n");
        xml.append("</responsavelExecucao>\n");
        return xml.toString();
    }

    private static String montaTag(String tag, String valor){
        return "<"+tag+">"+valor+"</"+tag+">"+"\n";
    }

    /**
     * Builds one CamposImportacao per Formato, keyed by its CodigoFormato. Null inputs or errors
     * give null, and no row or no SuperExame gives an empty map.
     */
    public static Map<String, CamposImportacao> carregarListaCamposImportacaoPorVersao(String codigoLabExterno,String codigoExameLabApoio,String codigoExamePai,Integer codigoMaterialPai){

        Map<String, CamposImportacao> mapCamposImportacaoVersao = new HashMap<String, CamposImportacao>();
        StringBuilder SQL= new StringBuilder();
        Statement st = Conexao.getStatement();

        if(st == null || codigoLabExterno == null || codigoExameLabApoio == null){
            return null;
        }
        try {
            String mat = codigoExameLabApoio.substring(0,codigoExameLabApoio.indexOf('|'));
            String exa = codigoExameLabApoio.substring(codigoExameLabApoio.indexOf('|')+1,codigoExameLabApoio.lastIndexOf('|'));
            StringBuilder sql = new StringBuilder("select ehp_xml \n");
            sql.append("from examespardini \n");
            sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
            sql.append("  lae_codigo = ").append(codigoLabExterno).append(" and \n");
            sql.append("  ehp_codexame = '").append(exa.replace("'", "''")).append("' and \n");
            sql.append("  ehp_codmaterial = '").append(mat.replace("'", "''")).append("'");

            ResultSet res = Conexao.executeQuery(st,SQL.append(sql));

            if(res.next()) {

                String tmp = res.getString("ehp_xml");

                //obtém os formatos (versões) presentes no XML
                String[] formatos = StringUtil.getValores(tmp, "Formato");
                ElementoHPardini superExame ;
                String responsavelExecucao =  montaCnes();

                for(String formato : formatos) {
                    // Each format starts again from the full XML, so the formats do not affect one
                    // another.
                    String formatoAux = tmp;
                    String versaoFormato = StringUtil.getValor(formato, "CodigoFormato");
                    if(formatoAux.indexOf("<SuperExame>") > -1){
                        formatoAux =  formatoAux.substring(formatoAux.indexOf("<SuperExame>"), formatoAux.indexOf("</SuperExame>")+"</SuperExame>".length());
                        //removo o trecho formatos
                        formatoAux = formatoAux.substring(0,formatoAux.indexOf("<Formatos>"));
                        // Keeps everything before <Formatos>, then adds only the current Formato
                        // and the responsavelExecucao block, so each tree holds one format.
                        formatoAux = formatoAux.trim() + "\n<Formato>\n"+ formato.trim() +"\n</Formato>\n"+responsavelExecucao + "</SuperExame>";

                        String[] linhas = formatoAux.split("\n");
                        StringBuilder se = new StringBuilder();
                        for(String s : linhas){

                            if(s.toLowerCase().indexOf("![cdata[") >= 0 ){
                                se.append(s+"\n");
                            }else if(!verificaCDDATA("metodo", s, se)){
                                if(!verificaCDDATA("descricao", s, se)){
                                    if(!verificaCDDATA("nota", s, se)){
                                        if(!verificaCDDATA("observacao", s, se)){
                                            if(!verificaCDDATA("metodo", s, se)){
                                                if(!verificaCDDATA("examenome", s, se)){
                                                    if(!verificaCDDATA("valor", s, se)){
                                                        if(!verificaCDDATA("interpretacao", s, se)){
                                                            se.append(s+"\n");
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }


                        }
                        String xmlSe = new String(se.toString().getBytes("ISO-8859-1"),"UTF-8");
                        superExame = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(xmlSe.getBytes("ISO-8859-1")));
                        if(superExame != null &&
                                superExame.getNome().equals("SuperExame") &&
                                superExame.contemFilho("CodExmApoio") &&
                                superExame.getFilho("CodExmApoio").getValor().equals(codigoExameLabApoio)){
                            // The version is passed explicitly, so getVersao returns it without
                            // looking at the tree. A repeated CodigoFormato replaces the earlier
                            // entry.
                            mapCamposImportacaoVersao.put(versaoFormato, new CamposImportacaoHPardini(superExame, codigoExamePai, codigoMaterialPai, versaoFormato));

                        }
                    }
                }
            }
            return mapCamposImportacaoVersao;

        } catch (ParserResultadoHPardiniException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoHPardini: 22");
            return null;
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "CarregaCamposRelacionamentoHPardini: 108");
            return null;
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoHPardini: 113");
            return null;
        }
    }

    /**
     * Returns true when the lower-cased line contains the opening and closing tags of campo. Tag names are
     * matched in lower case only. In that case the line, with the value in CDATA, is appended to xml.
     */
    private static boolean verificaCDDATA(String campo,String valor, StringBuilder xml){
        String abre = "<"+campo+">";
        String fecha = "</"+campo+">";
        if(valor.toLowerCase().indexOf(abre) >= 0 && valor.toLowerCase().indexOf(fecha) >= 0){
            xml.append(valor.substring(0, (valor.toLowerCase().indexOf(abre)+abre.length())) +
                    "<![CDATA["+valor.substring(valor.toLowerCase().indexOf(abre)+abre.length(),
                    valor.toLowerCase().indexOf(fecha))+"]]>"+
                    valor.substring(valor.toLowerCase().indexOf(fecha))+"\n");
            return true;
        }
        return false;
    }
}
