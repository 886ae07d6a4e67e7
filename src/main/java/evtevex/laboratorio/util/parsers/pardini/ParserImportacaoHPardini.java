/*
 * Imports a lab's exam catalogue from XML into the database and merges result layouts ("formats")
 * into each stored exam's XML. For exams, importarExamesHPardini reads the XML exams and the rows
 * already linked to the lab. It deletes the lab's exam rows (all of them, or only the matching one
 * in a single import) and reinserts the old rows with refreshed details. It then checks each old
 * row against the new set and finally inserts the exams that are only new. For results,
 * importarCamposResultadoHPardini walks each SuperExame element, filters it by productive unit and
 * looks up the stored exam by exam and material code. It then rewrites that exam's XML using the
 * tree serialized by carregarXMLBuilder. All database work goes through statements from Conexao
 * and ends with Conexao.arquivaSQL, and the results path calls anulaSQL on failure.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JProgressBar;

public class ParserImportacaoHPardini {

    private static String xmlConfiguracao = null;

    /**
     * Returns {DATAGERACAO, HORAGERACAO}, read from the TABELA content when that tag has a value
     * and otherwise from the whole XML; a null input gives two empty strings.
     */
    public static String[] getDataHoraGeracao(String xmlTabela) {

        String[] vlrs = new String[]{"", ""};

        if (xmlTabela != null) {
            String tabela = StringUtil.getValor(xmlTabela, "TABELA");
            vlrs[0] = StringUtil.getValor(tabela.equals("") ? xmlTabela : tabela, "DATAGERACAO");
            vlrs[1] = StringUtil.getValor(tabela.equals("") ? xmlTabela : tabela, "HORAGERACAO");
        }

        return vlrs;
    }

    /**
     * Shorthand for the full overload with no progress bar, the default branch
     * Variaveis.filialPadrao and a full (not single) import.
     */
    public static Set<ExameHPardini> importarExamesHPardini(String xmlTabela, int codigoLabExterno) throws SQLException, NumberFormatException, SalvaDadosException {
        return importarExamesHPardini(xmlTabela,codigoLabExterno,null,Variaveis.filialPadrao,false);
    }

    /**
     * O objetivo deste metodo é comparar os exames presentes no XML com os da base de dados. Se o material não estiver mais disponivel
     * o metodo deleta.
     *
     * @param xmlTabela: xml com os exames e mat clinicos do lab externo
     * @param codigoLabExterno: codigo do lab externo
     * @param progress: barra de progresso
     * @return exames da base que não constam no XML
     * @throws SQLException
     * @throws NumberFormatException
     */
    public static Set<ExameHPardini> importarExamesHPardini(String xmlTabela, int codigoLabExterno, JProgressBar progress, String filialPadrao, boolean importacaoUnica) throws SQLException, NumberFormatException, SalvaDadosException {

        // Only XML exams with a non-empty MATREAL and an admissible origin get here (see
        // getExames).
        Set<ExameHPardini> exaNovos = getExames(xmlTabela); // pega a lista de exames do XML
        Set<ExameHPardini> exaVelhos = getExamesRelacionados(codigoLabExterno, filialPadrao);
        // copiaVelhos and copiaNovos are copies, so pruning exaVelhos later does not change what is reinserted
        // or compared.
        Set<ExameHPardini> copiaVelhos = new HashSet<>(exaVelhos);
        Set<ExameHPardini> copiaNovos = new HashSet<>(exaNovos);
        // This one statement is passed to every database helper below; when it is null the
        // progress bar is not set up.
        java.sql.Statement st = Conexao.getStatement();
        // Both copies get their super-exam data before any of the lab's rows are deleted below.
        adicionaSuperExame(copiaNovos,codigoLabExterno);
        adicionaSuperExame(copiaVelhos,codigoLabExterno);

        if ((st != null) && (!exaNovos.isEmpty()) && (progress != null)) {
            progress.setMaximum(exaNovos.size());
            progress.setValue(0);
        }

        StringBuilder bui = new StringBuilder(); // objeto StringBuilder

        // In a single import only the first exam the set yields is used. The old set and its copy
        // are narrowed to rows with the same exam and material mnemonics.
        if(importacaoUnica){
            // The sets are HashSets, so the exam taken is whichever the iterator yields first;
            // with an empty XML set eNovo is null and no narrowing happens.
            ExameHPardini eNovo = exaNovos.iterator().hasNext() ? exaNovos.iterator().next() : null;
            if(null != eNovo){
                exaVelhos = exaVelhos.stream().filter(e -> e.getMnemonicoExame().equals(eNovo.getMnemonicoExame())
                                                        && e.getMnemonicoMaterial().equals(eNovo.getMnemonicoMaterial())).collect(Collectors.toSet());
                copiaVelhos.removeIf(e -> !(e.getMnemonicoExame().equals(eNovo.getMnemonicoExame())
                                  && e.getMnemonicoMaterial().equals(eNovo.getMnemonicoMaterial())));
            }
        }

        // Each old row is saved back with an empty XML value; codMatEvtevex must parse as an int,
        // or NumberFormatException leaves the method.
        for (ExameHPardini exa : exaVelhos) {
            exa.setSuperExame(ExameHPardini.getDadosSuperExame(codigoLabExterno, exa));
            // salvando todos para compor depois
            IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(
                    st,
                    filialPadrao,
                    codigoLabExterno,
                    exa.codExaEvtevex,
                    Integer.parseInt(exa.codMatEvtevex),
                    ""
            );
        }

        // Deletando todos os exames do lab

   
        if(!importacaoUnica){
            // A full import deletes the lab's rows for this branch with type 0, while a single
            // import deletes only the rows that match each new exam's exam and material mnemonics.
            IntegracaoLabExternoUtil.deletaExame(
                    st,
                    filialPadrao,
                    codigoLabExterno,
                    0 // padrao
            );
        }else{
            for (ExameHPardini ee : exaNovos) {
                IntegracaoLabExternoUtil.deletaExameUnicoPardini(
                        st,
                        filialPadrao,
                        codigoLabExterno,
                        ee.getMnemonicoExame(),
                        ee.getMnemonicoMaterial()
                );
            }
        }


        // Keys join the exam and material mnemonics, e.g. "GLI" + "SORO" gives "GLISORO"; the same
        // key form is used for every lookup below.
        Map<String, ExameHPardini> listaExames = exameMap(exaNovos);
        // Old copies take the details XML of their matching new exam, so the reinsert just below
        // carries the current details.
        atualizaDetalhesExamesVelhos(copiaVelhos, listaExames);

        // The old rows are reinserted right after the deletion, so the loop below can update or
        // remove them one by one.
        inserirExamesHPardini(filialPadrao, copiaVelhos, st, codigoLabExterno,progress);

        //itera sobre cada elemento das listas de exames
        for (ExameHPardini ep : copiaVelhos) {
            bui.setLength(0);
            // The old exam's full XML, which atualizaMaterialAlterado compares with the new exam's
            // XML.
            StringBuilder xml = new StringBuilder(ep.getXMLEHP(ep.getXMLDetalhes(),ep.getSuperExame()));
            //se a lista de novos exames contem o elemento que esta em exaVelhos
            ExameHPardini examePardini = listaExames.get(ep.getMnemonicoExame() + ep.getMnemonicoMaterial());
            // If the exam is still in the XML, its link row is saved with the escaped exam XML and
            // its material choice is reconciled; if not, the row just reinserted is deleted again.
            if (examePardini != null) {
                IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(
                        st,
                        filialPadrao,
                        codigoLabExterno,
                        ep.codExaEvtevex,
                        Integer.parseInt(ep.codMatEvtevex),
                        StringUtil.textoDB(ep.getXMLExame())
                );

                /*se o material a ser salvo for alterado(diffrent) do imporTado*/
                atualizaMaterialAlterado(filialPadrao, st, listaExames, ep, xml);

            } else {

                IntegracaoLabExternoUtil.deletaExameUnicoPardini(
                        st,
                        filialPadrao,
                        codigoLabExterno,
                        ep.getMnemonicoExame(),
                        ep.getMnemonicoMaterial()
                );

            }
        }

        // atualizando os exames
        copiaNovos.removeIf(exa1 -> copiaVelhos.stream().anyMatch(exa2 -> exa2.getMnemonicoExame().equals(exa1.getMnemonicoExame())
                                            && exa2.getMnemonicoMaterial().equals(exa1.getMnemonicoMaterial()))); // mantendo na nova lista todos os elementos que não existem nos velhos

        // After the removeIf above, copiaNovos holds only exams with no old row, so nothing is inserted
        // twice.
        inserirExamesHPardini(filialPadrao, copiaNovos, st, codigoLabExterno, progress);

        // Runs once, after every delete, insert and update of this import.
        Conexao.arquivaSQL();

        // A single import returns an empty set; a full import returns the old exams that equal no
        // new exam under ExameHPardini equality.
        if(importacaoUnica){
            exaVelhos.clear();
        }else{
            exaVelhos.removeAll(exaNovos);
        }
        // retorna os exames velhos que não constam no XML
        // para serem deletados depois
        return exaVelhos;
    }

    /**
     * For each old exam, copies the details XML from the new exam with the same exam and material
     * mnemonics; old exams with no match keep their own details.
     */
    private static void atualizaDetalhesExamesVelhos(Set<ExameHPardini> examesVelhos, Map<String, ExameHPardini> listaExames) {
        if (!examesVelhos.isEmpty()) {
            for (ExameHPardini exaVelho : examesVelhos) {
                for (Map.Entry<String, ExameHPardini> exameHPLista : listaExames.entrySet()) {
                    if((exameHPLista.getValue().getMnemonicoExame().equals(exaVelho.getMnemonicoExame()))
                       && exameHPLista.getValue().getMnemonicoMaterial().equals(exaVelho.getMnemonicoMaterial())){
                        exaVelho.setXMLDetalhes(exameHPLista.getValue().getXMLDetalhes());
                    }
                }
            }
        }
    }

    /**
     * Sets each exam's super-exam data from getDadosSuperExame with the lab code; an empty set
     * does nothing.
     */
    private static void adicionaSuperExame(Set<ExameHPardini> examesHPardini, int codigoLabExterno) throws SQLException {
        if (!examesHPardini.isEmpty()){
            for (ExameHPardini exaHPardini : examesHPardini){
                exaHPardini.setSuperExame(ExameHPardini.getDadosSuperExame(codigoLabExterno,exaHPardini));
            }
        }
    }

    /**
     * Callers pass an ep whose key is in listaExames, because the next lines read that entry
     * without a null check. When the new exam's XML differs from the old one and the old exam has
     * real materials, the method rebuilds xml from the new exam's XML and rewrites its material
     * and conservative tags. It then updates the stored exam with the new exam's XMLEHP, built
     * from the old details and super-exam data.
     */
    private static void atualizaMaterialAlterado(String filial, Statement st, Map<String, ExameHPardini> listaExames, ExameHPardini ep, StringBuilder xml) throws SQLException, SalvaDadosException {
        String conservanteSelecionado = ep.getConservanteSelecionado();
        // Counts the conservatives of the new exam's first real material; it stays 0 when that
        // exam has no real materials.
        int qtdeConservantes = 0;
        List<MatRealHPardini> matExameHP = listaExames.get(ep.getMnemonicoExame()+ep.getMnemonicoMaterial()).getMateriaisReais();

        if (!matExameHP.isEmpty()) {
            qtdeConservantes = matExameHP.get(0).getConservantes().size();
        }

                //lista de exames que definira o se o exame esta ou nao salvo no bando
        if (listaExames.containsKey(ep.getMnemonicoExame()+ep.getMnemonicoMaterial()) &&
                           !xml.toString().equals(listaExames.get(ep.getMnemonicoExame()+ep.getMnemonicoMaterial()).getXMLExame()) &&
                            !ep.getMateriaisReais().isEmpty()) {

            // xml is cleared and refilled with the new exam's XML before its tags are rewritten.
            xml.setLength(0);
           //carrega a tag do xml dos dados adicionais exame
           xml.append(listaExames.get(ep.getMnemonicoExame()+ep.getMnemonicoMaterial()).getXMLExame());
           //verifica atag "utilizar-mat-requisicao" se é diferente de null
           if (contemTag(xml, "utilizar-mat-requisicao")) {
               //seta o calor da tag com o mesmo valor da tag que vem da importaçao

               StringUtil.setValor(xml, "utilizar-mat-requisicao", String.valueOf(ep.utilizarMatRequisicao()));
           }

           // The selected material becomes the description of the new exam's first real material.
           StringUtil.setValor(
                   xml,
                   "material-selecionado",
                   listaExames.get(ep.getMnemonicoExame()+ep.getMnemonicoMaterial()).getMateriaisReais().get(0).getDescricaoMatReal()
           );

           // The old conservative choice is matched (ignoring case) only when the new first
           // material offers more than one; otherwise the tag keeps the new XML's value.
           if ((qtdeConservantes > 1)) {
               for (int i=0; i< qtdeConservantes; i++) {
                   if (listaExames.get(ep.getMnemonicoExame()+ep.getMnemonicoMaterial()).getMateriaisReais().get(0).getConservantes().get(i).equalsIgnoreCase(conservanteSelecionado)) {
                       StringUtil.setValor(
                               xml,
                               "conservante-selecionado",
                               listaExames.get(ep.getMnemonicoExame()+ep.getMnemonicoMaterial()).getMateriaisReais().get(0).getConservantes().get(i)
                       );
                   }
               }
           }

           // ep.codLabExterno must parse as an int here.
           IntegracaoLabExternoUtil.updateExame(
                   st,
                   filial,
                   Integer.parseInt(ep.codLabExterno),
                   0,
                   ep.getMnemonicoExame(),
                   ep.getMnemonicoMaterial(),
                   null,
                   listaExames.get(ep.getMnemonicoExame()+ep.getMnemonicoMaterial()).getXMLEHP(ep.getXMLDetalhes(),ep.getSuperExame())// atualizando o xml do exame do arquivo para salvar o material que tem a preferencia
           );
       }
    }

    private static boolean contemTag(StringBuilder xml, String tag){
        return xml.toString().contains(tag);
    }

    /**
     * A later exam with the same exam+material key replaces the earlier one in the map.
     */
    private static Map<String, ExameHPardini> exameMap(Set<ExameHPardini> exaNovos){
        Map<String, ExameHPardini> listaExames = new HashMap<>();
        for (ExameHPardini e : exaNovos) {
            listaExames.put(e.getMnemonicoExame()+e.getMnemonicoMaterial(), e);
        }
        return listaExames;
    }

    /**
     * The parameter xmlConfiguracao, not the static field, is the configuration used. The progress
     * bar moves by one per SuperExame, and chaves is shared across all calls so repeated
     * exam/format/material triples are skipped. On SQLException or SalvaDadosException it calls
     * anulaSQL (ignoring any failure there), shows the error and still returns the rejections
     * gathered so far.
     */
    public static List<ElementoHPardini> importarCamposResultadoHPardini(ElementoHPardini resultados, int codigoLabExterno, JProgressBar progress, String xmlConfiguracao) {
        ArrayList<ElementoHPardini> rejeitados = new ArrayList<>();


        Funcoes.validarNaoNull(resultados, "resultados");

        List<ElementoHPardini> superExames = resultados.getFilhos("SuperExame");

        if (progress != null)
            progress.setMaximum(superExames.size());

        List<String> chaves = new ArrayList<>();

        try {
            for (ElementoHPardini superExame : superExames) {
                if (progress != null)
                    progress.setValue(progress.getValue() + 1);

                  salvarSuperExame(superExame, codigoLabExterno, rejeitados, xmlConfiguracao, chaves);

            }

            Conexao.arquivaSQL();
        } catch (SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) { }

            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoHPardini: 168");
        } catch (SalvaDadosException e){
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) { }

            ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ParserImportacaoHPardini");
        }

        return rejeitados;
    }

    /**
     * Skips the element silently (it is not rejected) when a configured unit differs from the
     * element's own and ignorarUnidadeProdutiva is false. An empty configured unit is replaced by
     * the element's own unit, so that filter always passes. The element is rejected when there is
     * no statement, when it has no CodExmApoio, or when no stored exam matches it.
     */
    protected static void salvarSuperExame(ElementoHPardini superExame, int codigoLabExterno, List<ElementoHPardini> rejeitados, String xmlConfiString, List<String> chaves) throws SQLException, SalvaDadosException {
        Statement st = Conexao.getStatement();
        boolean isIgnorarUnidadeProdutiva = StringUtil.getBoolean(xmlConfiString, "ignorarUnidadeProdutiva");
        String unidadeProdutiva = StringUtil.getValor(xmlConfiString, "unidadeProdutiva");
        String unidadeProdutivaAtual;

        unidadeProdutivaAtual = superExame.getFilho("UnidadeProdutiva") != null
                ? superExame.getFilho("UnidadeProdutiva").getValor()
                : null;

        if (Funcoes.textoVazio(unidadeProdutiva))
            unidadeProdutiva = unidadeProdutivaAtual;

        if (!Funcoes.textoVazio(unidadeProdutiva) && !isIgnorarUnidadeProdutiva) {
            if (!unidadeProdutiva.equalsIgnoreCase(unidadeProdutivaAtual)) {
                return;
            }
        }

        if (st != null && superExame.contemFilho("CodExmApoio")) {
            String codExmApoio = superExame.getFilho("CodExmApoio").getValor();

            // CodExmApoio without any '|' is skipped; it must hold at least two bars, as in
            // "SORO|GLI|1", which gives mat "SORO" and exa "GLI".
            if (codExmApoio.indexOf('|') < 0)
                return;

            String mat = codExmApoio.substring(0, codExmApoio.indexOf('|'));
            String exa = codExmApoio.substring(codExmApoio.indexOf('|') + 1, codExmApoio.lastIndexOf('|'));
            String codFormato = superExame.getFilho("CodigoFormato").getValor();
            // E.g. exa "GLI", format "10" and mat "SORO" give the key "GLI10SORO"; a repeat of
            // that key in the same run returns early.
            String chave = exa + codFormato + mat;

            if (chaves.contains(chave))
                return;

            chaves.add(chave);

            // aspas simples escapadas, os codigos vem do arquivo importado
            StringBuilder sql = new StringBuilder("select ehp_xml ").append("\n");
            sql.append("from examespardini ").append("\n");
            sql.append("where").append("\n  fil_codigo = ").append(Variaveis.filialPadrao);
            sql.append("   and lae_codigo = ").append(codigoLabExterno);
            // Single quotes in the codes are doubled because the codes are placed in the SQL text.
            sql.append("   and ehp_codexame = '").append(exa.replace("'", "''"));
            sql.append("'  and ehp_codmaterial = '").append(mat.replace("'", "''")).append("'");

            ResultSet res = Conexao.executeQuery(st, sql);

            if (!res.next())
                rejeitados.add(superExame);
            else {
                // xmlArquivo is the stored <detalhes> block followed by the XML built from this
                // SuperExame.
                String xmlArquivo = montarXMLCamposResultados(res.getString("ehp_xml"), superExame);
                String xmlBanco   = res.getString("ehp_xml");
                StringBuilder xmlAux = new StringBuilder();

                // Add os formatos
                String[] listFormatos = StringUtil.getValores(xmlBanco, "Formato");

                // When the stored XML has no Formato values, SuperExame values are tried instead;
                // the first one has its name and code tags stripped so that it can be appended as
                // a format.
                if (listFormatos.length <= 0) {
                    listFormatos = StringUtil.getValores(xmlBanco,"SuperExame");
                    String aux = null;
                    if (listFormatos.length <= 0) {
                        xmlAux.append(xmlBanco);
                        xmlAux.append(xmlArquivo);
                    } else {
                        aux = listFormatos[0];
                        aux = StringUtil.removerTagCompletaXML(aux, "MaterialNome", true);
                        aux = StringUtil.removerTagCompletaXML(aux, "ExameNome", true);
                        aux = StringUtil.removerTagCompletaXML(aux, "CodExmApoio", true);
                        listFormatos[0] = aux;
                    }

                }
                boolean formatoAdicionado = false;

                // Each stored format whose CodigoFormato tag text is absent from xmlArquivo is
                // kept. On the first such format, xmlAux takes xmlArquivo cut before </SuperExame>
                // and then before </Formatos>, and every missing format is appended inside a
                // <Formato> tag.
                for (String s : listFormatos) {
                    String formato    = StringUtil.getTag("CodigoFormato", StringUtil.getValor(s, "CodigoFormato"));

                    if (xmlArquivo.indexOf(formato) <= -1) {
                        if (!formatoAdicionado) {
                            xmlAux.append(xmlArquivo.substring(0, xmlArquivo.indexOf("</SuperExame>")));

                            String xml = xmlAux.substring(0, xmlAux.indexOf("</Formatos>"));

                            xmlAux.setLength(0);
                            xmlAux.append(xml);
                        }

                        xmlAux.append(StringUtil.getTag("Formato", s));

                        if (!formatoAdicionado)
                            formatoAdicionado = true;
                    }
                }

                // Closes the reopened Formatos and SuperExame tags, so the new formats and the
                // kept stored ones end up in one list.
                if (formatoAdicionado) {
                    xmlAux.append("</Formatos>");
                    xmlAux.append("</SuperExame>");

                    xmlArquivo = xmlAux.toString();
                }

                // Writes to the default branch Variaveis.filialPadrao, not to a branch passed by
                // the caller.
                IntegracaoLabExternoUtil.updateExame(st, Variaveis.filialPadrao, codigoLabExterno, 0, exa, mat, null, xmlArquivo);
            }
        } else
            rejeitados.add(superExame);
    }

    /**
     * If building the XML fails, the error is shown and whatever the builder already holds is
     * still appended after the header.
     */
    private static String montarXMLCamposResultados(String ehpXML, ElementoHPardini superExame) {
        StringBuilder bui = montaCabecalho(ehpXML);
        XMLStringBuilder xml = new XMLStringBuilder();

        try {
            carregarXMLBuilder(xml, superExame, false);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null
                    , e.getMessage() + "\nExame: " + superExame.getFilho("CodExmApoio").getValor()
                    , e.getStackTrace(), "ParserImportacaoHPardini: 220");
        }

        bui.append(StringUtil.textoDB(xml.getXML()));

        return bui.toString();
    }

    /**
     * The stored XML must contain both <detalhes> and </detalhes>. For
     * "<a><detalhes>x</detalhes></a>", begin is 3 and end is 14 + 11 = 25, which gives
     * "<detalhes>x</detalhes>", then escaped and followed by a newline.
     */
    private static StringBuilder montaCabecalho(String xml) {
        int beginIndex = xml.indexOf("<detalhes>");
        int endIndex = xml.indexOf("</detalhes>") + "</detalhes>".length();

        StringBuilder bui = new StringBuilder(StringUtil.textoDB(xml.substring(beginIndex, endIndex)));
        bui.append('\n');

        return bui;
    }

    /**
     * Serializes an element tree recursively. In the main pass, CodExmApoio opens Formatos and
     * each CodigoFormato opens a Formato. After a SuperExame's children, sibling SuperExames with
     * the same CodExmApoio but another CodigoFormato are serialized in the versions pass. That
     * pass skips their SuperExame tag and name/code leaves, so every format of one exam lands in
     * one Formatos list.
     */
    protected static void carregarXMLBuilder(XMLStringBuilder xml, ElementoHPardini ele, boolean buscandoVersoes) throws XMLStringBuilderException, SQLException {
        if (!ele.contemFilhos()) {
            if (ele.getNome().equals("CodigoFormato"))
                xml.abrir("Formato");

            if ((ele.getNome().equals("MaterialNome") || (ele.getNome().equals("ExameNome")) || (ele.getNome().equals("CodExmApoio"))) && buscandoVersoes)
                return;

            String valor = ele.getValor();

            // These free-text fields are wrapped in CDATA so their content is written without XML
            // interpretation.
            if (   ele.getNome().equalsIgnoreCase("descricao")
                || ele.getNome().equalsIgnoreCase("nota")
                || ele.getNome().equalsIgnoreCase("observacao")
                || ele.getNome().equalsIgnoreCase("comentariodopatologista")
                || ele.getNome().equalsIgnoreCase("metodo")
                || ele.getNome().equalsIgnoreCase("examenome")
                || ele.getNome().equalsIgnoreCase("valor")
                || ele.getNome().equalsIgnoreCase("valorreferencia")
                || ele.getNome().equalsIgnoreCase("valorreferenciablocotexto")
                || ele.getNome().equalsIgnoreCase("interpretacao")) {
                valor = "<![CDATA["
                        + valor
                        + "]]>";
            }

            // A field whose name contains "categoria" is wrapped in CDATA only when its
            // great-grandparent is ValorDeReferencia (ignoring case); this reads three parents up.
            if ((ele.getNome().toLowerCase().contains("categoria"))
             && ele.getPai().getPai().getPai().getNome().equalsIgnoreCase("valordereferencia"))
                valor = "<![CDATA["
                    + valor
                    + "]]>";

            xml.escrever(ele.getNome(), valor, ele.getMapaAtributos());

            if (ele.getNome().equals("CodExmApoio") && !buscandoVersoes) {
                xml.abrir("Formatos");
            }
        } else {
            if (!ele.getNome().equals("SuperExame") || !buscandoVersoes)
                xml.abrir(ele.getNome(), ele.getMapaAtributos());

            for (ElementoHPardini filho : ele.getFilhos())
                carregarXMLBuilder(xml, filho, buscandoVersoes);

            if (ele.getNome().equals("SuperExame") && !buscandoVersoes) {
                for (ElementoHPardini filho : ele.getPai().getFilhos()) {
                    // Protocolo siblings are ignored; the current Formato is closed before each
                    // matching sibling version is written.
                    if (!filho.getNome().equals("Protocolo") && filho.getFilho("CodExmApoio") != null && filho.getFilho("CodExmApoio").getValor().equals(ele.getFilho("CodExmApoio").getValor()))
                        if(!filho.getFilho("CodigoFormato").getValor().equals(ele.getFilho("CodigoFormato").getValor())){
                            xml.fechar("Formato");
                            carregarXMLBuilder(xml, filho, true);
                        }
                }

                xml.fechar("Formato");
                xml.fechar("Formatos");
                buscandoVersoes = false;
            }

            if (!ele.getNome().equals("SuperExame") || !buscandoVersoes)
                xml.fechar(ele.getNome());
        }
    }

    /**
     * Inserts each exam with type 0 and its full XMLEHP, moving the progress bar by one per exam.
     */
    private static void inserirExamesHPardini(String filial, Set<ExameHPardini> exames, final java.sql.Statement st, int codigoLabExterno, JProgressBar progress) throws SQLException, SalvaDadosException {
        for (ExameHPardini ep : exames) {
            if (progress != null)
                progress.setValue(progress.getValue() + 1);

            IntegracaoLabExternoUtil.insertExame(st, filial, codigoLabExterno, 0, ep.getMnemonicoExame(), ep.getMnemonicoMaterial(), ep.getDescricaoExame(),ep.getXMLEHP(ep.getXMLDetalhes(),ep.getSuperExame()));
        }
    }
  
    private static Set<ExameHPardini> getExames(String xmlTabela) {
        HashSet<ExameHPardini> exames  = new HashSet<>();
        String                 tabela  = StringUtil.getValor(xmlTabela, "TABELA");

        if (!tabela.equals("")) {
            for (String exame : StringUtil.getValores(xmlTabela, "EXAME")) {
                String origemAdmissivel = StringUtil.getValor(exame, "ORIGEMADMISSIVEL");
                String matReal = StringUtil.getValor(exame,"MATREAL");

                if (!Funcoes.textoVazio(matReal)
                    && ((origemAdmissivel == null) || (origemAdmissivel.equalsIgnoreCase("TODOS")))) {
                    ExameHPardini exameHPardini = new ExameHPardini(exame, false);

                    exames.add(exameHPardini);
                }
            }
        }

        return exames;
    }

    /**
     * Loads this lab's and branch's link rows whose ele_xmllabexterno is non-empty; with no
     * statement it returns an empty set.
     */
    private static Set<ExameHPardini> getExamesRelacionados(int codigoLabExterno, String filialPadrao) throws SQLException {
        java.sql.Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();

        if (st != null) {
            bui.append("select \n");
            bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
            bui.append("from examematcoletalabexterno a \n");
            bui.append("left join labexterno b \n");
            bui.append("  on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
            bui.append("where \n");
            bui.append("  b.fil_codigo = ").append(filialPadrao).append(" and \n");
            bui.append("  b.lae_codigo = ").append(codigoLabExterno);
            bui.append("  and a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");

            return ExameHPardini.getExames(Conexao.executeQuery(st, bui.toString()));
        }

        return new HashSet<>();
    }

}
