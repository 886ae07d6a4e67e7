/*
 * Imports a lab exam table and lab result files into the database, reusing the exam model and XML
 * elements of the Pardini parser. For the exam table, `importarExamesHPardini` parses the exam
 * blocks and loads the exams already linked to the lab. It clears those links, deletes the lab's
 * stored exams and reinserts the new set, relinking the exams present in both. For result files,
 * each top-level element is matched to a stored exam and gets its result-field XML merged in. Each
 * import works on one shared `Statement` and is committed with `Conexao.arquivaSQL` only after
 * every row succeeds; a caught failure calls `Conexao.anulaSQL` instead.
 */
package evtevex.laboratorio.util.parsers.solucao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.pardini.ExameHPardini;
import evtevex.laboratorio.util.parsers.pardini.ParserImportacaoHPardini;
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

import javax.swing.JProgressBar;

/**
 * Adds only static helpers; the no-argument constructor just delegates to the parent.
 */
public class ParserImportacaoSolucao extends ParserImportacaoHPardini {

    public ParserImportacaoSolucao() {
        super();
    }

    /**
     * Returns {date, time} read from the TABELA section, or from the whole text when that section
     * is empty; a null input yields two empty strings.
     */
    public static String[] getDataHoraGeracao(String xmlTabela) {
        String[] vlrs = {"", ""};
        if (xmlTabela != null) {
            String tabela = StringUtil.getValor(xmlTabela, "TABELA");
            vlrs[0] = StringUtil.getValor(tabela.equals("") ? xmlTabela : tabela, "DATAGERACAO");
            vlrs[1] = StringUtil.getValor(tabela.equals("") ? xmlTabela : tabela, "HORAGERACAO");
        }
        return vlrs;
    }

    /**
     * Same as the three-argument form with no progress bar.
     */
    public static Set<ExameHPardini> importarExamesHPardini(String xmlTabela, int codigoLabExterno) {
        return importarExamesHPardini(xmlTabela, codigoLabExterno, null);
    }

    /**
     * Returns the exams that were linked before but are absent from the new table; a null
     * statement, an empty new table or a caught failure all return an empty set.
     */
    public static Set<ExameHPardini> importarExamesHPardini(String xmlTabela, int codigoLabExterno, JProgressBar progress) {
        Set<ExameHPardini> exaNovos = getExames(xmlTabela);
        Set<ExameHPardini> exaVelhos = getExamesRelacionados(codigoLabExterno);
        // Every write below goes through this one statement, so the final commit or the rollback
        // in the catch covers the whole import.
        Statement st = Conexao.getStatement();
        if (st != null && exaNovos.size() > 0) {
            try {
                if (progress != null) {
                    // The bar ends at the size of the new table because the two insert passes
                    // together visit every new exam once: with 10 new exams of which 4 were
                    // linked, 4 + 6 = 10 steps.
                    progress.setMaximum(exaNovos.size());
                    progress.setValue(0);
                }
                
                StringBuilder bui = new StringBuilder();
                // Each old link is saved with a null XML before the stored exams are deleted, so
                // exams missing from the new table keep no XML.
                for (ExameHPardini exa : exaVelhos) {
                    IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, exa.codExaEvtevex, Integer.parseInt(exa.codMatEvtevex), null);
                }
                IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 9);
                
                // Atualiza os Exames Relacionados que continuam presentes na nova tabela.
                Set<ExameHPardini> relacionados = new HashSet<>(exaVelhos);
                // Keyed by exam mnemonic followed by material mnemonic; if two new exams share a
                // key, the one iterated last wins.
                Map<String, ExameHPardini> listaExames = exameMap(exaNovos);
                // Keeps the old objects that `ExameHPardini.equals` matches in the new set, so
                // these still carry their old XML and details.
                relacionados.retainAll(exaNovos); 
                inserirExamesSolucao(relacionados, st, codigoLabExterno, progress);
                for (ExameHPardini ep : relacionados) {
                    bui.setLength(0);
                    StringBuilder xml = new StringBuilder(ep.getXMLExame());
                    atualizaMaterialAlterado(st, listaExames, ep, xml);
                    // Integer.parseInt on a non-numeric codMatEvtevex throws. The catch below then
                    // calls anulaSQL and the method returns an empty set.
                    IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ep.codExaEvtevex, Integer.parseInt(ep.codMatEvtevex), xml.toString());
                }
                
                // Depois insere somente os não Relacionados, ou seja, o diferencial.
                Set<ExameHPardini> naoRelacionados = new HashSet<>(exaNovos);
                // Removing the relinked exams leaves the new table minus the relinked exams, so no
                // exam is inserted twice.
                naoRelacionados.removeAll(relacionados);
                inserirExamesSolucao(naoRelacionados, st, codigoLabExterno, progress);
                
                Conexao.arquivaSQL();
                // Computed after the commit; only these vanished exams reach the caller.
                exaVelhos.removeAll(exaNovos);
                return exaVelhos;
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (java.sql.SQLException e2) {
                    e.printStackTrace();
                }
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImportaExamesSolucao: 133");
            }
        }
        return new HashSet<>();
    }

    /**
     * Changes the stored row and the link XML only when the new table has the same key with a
     * different XML and the old exam has at least one real material whose first entry has at most
     * one preservative.
     */
    private static void atualizaMaterialAlterado(Statement st, Map<String, ExameHPardini> listaExames, ExameHPardini ep, StringBuilder xml) throws SQLException, SalvaDadosException {
        // Atualiza os Materiais Alterados quando existir somente uma opção de Material e Conservante.
        if (listaExames.containsKey(ep.getMnemonicoExame() + ep.getMnemonicoMaterial())
                && !xml.toString().equals(listaExames.get(ep.getMnemonicoExame() + ep.getMnemonicoMaterial()).getXMLExame()) 
                && !ep.getMateriaisReais().isEmpty() 
                && ep.getMateriaisReais().get(0).getConservantes().size() <= 1) {
            // The link XML is replaced wholesale by the new exam's XML before the selected fields
            // are filled in.
            xml.setLength(0);
            xml.append(listaExames.get(ep.getMnemonicoExame() + ep.getMnemonicoMaterial()).getXMLExame());
            if (!ep.getMateriaisReais().isEmpty() 
                    && ep.getMateriaisReais().get(0).getConservantes().size() <= 1 
                    && listaExames.get(ep.getMnemonicoExame() + ep.getMnemonicoMaterial()).getMateriaisReais().size() == 1) {
                // A selected material is filled in only when the new exam offers exactly one real
                // material, so there is no choice to make.
                StringUtil.setValor(xml, "material-selecionado", listaExames.get(ep.getMnemonicoExame() + ep.getMnemonicoMaterial()).getMateriaisReais().get(0).getDescricaoMatReal());
                // The old selected preservative is carried over only if the old first material had
                // exactly one and the new one has at least one; the first new one is used.
                if (ep.getMateriaisReais().get(0).getConservantes().size() == 1 
                        && listaExames.get(ep.getMnemonicoExame() + ep.getMnemonicoMaterial()).getMateriaisReais().get(0).getConservantes().size() >= 1) {
                    StringUtil.setValor(xml, "conservante-selecionado", listaExames.get(ep.getMnemonicoExame() + ep.getMnemonicoMaterial()).getMateriaisReais().get(0).getConservantes().get(0));
                }
            }
            // Rewrites the stored row with the new exam's details; the lab code comes from the
            // exam's own string field and must parse as an integer.
            IntegracaoLabExternoUtil.updateExame(st, Variaveis.filialPadrao, Integer.parseInt(ep.codLabExterno), 9,
                    ep.getMnemonicoExame(), ep.getMnemonicoMaterial(), null, listaExames.get(ep.getMnemonicoExame()
                    + ep.getMnemonicoMaterial()).getXMLDetalhes());
        }
    }

    private static Map<String, ExameHPardini> exameMap(Set<ExameHPardini> exaNovos) {
        Map<String, ExameHPardini> listaExames = new HashMap<>();
        for (ExameHPardini e : exaNovos) {
            listaExames.put(e.getMnemonicoExame() + e.getMnemonicoMaterial(), e);
        }
        return listaExames;
    }

    /**
     * Handles files whose top-level entries are "SuperExame" children and returns those that could
     * not be matched to a stored exam.
     */
    public static List<ElementoHPardini> importarCamposResultadoHPardini(ElementoHPardini resultados, int codigoLabExterno, JProgressBar progress) {
        ArrayList<ElementoHPardini> rejeitados = new ArrayList<>();
        evtevex.util.Funcoes.validarNaoNull(resultados, "resultados");
        List<ElementoHPardini> superExames = resultados.getFilhos("SuperExame");
        if (progress != null) {
            // The bar's value is not reset here; it grows by one per entry from whatever it holds.
            progress.setMaximum(superExames.size());
        }
        try {
            for (ElementoHPardini superExame : superExames) {
                if (progress != null) {
                    progress.setValue(progress.getValue() + 1);
                }
                salvarSuperExame(superExame, codigoLabExterno, rejeitados);
            }
            // Commits once after all entries; on a caught failure the rollback runs and the list
            // still holds the entries rejected before the failure.
            Conexao.arquivaSQL();
        } catch (java.sql.SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoSolucao: 168");
        } catch (SalvaDadosException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoSolucao");
        }
        return rejeitados;
    }

    /**
     * Rejects an entry when there is no statement, no "CodExame" child, or no stored row for this
     * branch, lab, exam code and material code; a matched row has its XML rebuilt.
     */
    protected static void salvarSuperExame(ElementoHPardini superExame, int codigoLabExterno, List<ElementoHPardini> rejeitados) throws SQLException, SalvaDadosException {
        Statement st = Conexao.getStatement();
        if (st != null && superExame.contemFilho("CodExame")) {
            String exa = superExame.getFilho("CodExame").getValor();
            // A "CodMaterial" child is assumed whenever "CodExame" exists.
            String mat = superExame.getFilho("CodMaterial").getValor();
            StringBuilder sql = new StringBuilder("select eso_xml \n");
            sql.append("from examessolucao \n");
            sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
            sql.append("  lae_codigo = ").append(codigoLabExterno).append(" and \n");
            sql.append("  eso_codexame = '").append(escapaAspas(exa)).append("' and \n");
            sql.append("  eso_codmaterial = '").append(escapaAspas(mat)).append("'");
            ResultSet res = Conexao.executeQuery(st, sql);
            if (res.next()) {
                IntegracaoLabExternoUtil.updateExame(st, Variaveis.filialPadrao, codigoLabExterno, 9, exa, mat, null, montarXMLCamposResultados(res.getString("eso_xml"), superExame));
            } else {
                rejeitados.add(superExame);
            }
        } else {
            rejeitados.add(superExame);
        }
    }

    // Duplica as aspas simples para uso seguro do valor dentro de um literal SQL.
    private static String escapaAspas(String valor) {
        // For example, O'Brien becomes O''Brien; null stays null.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Keeps only the stored details block and appends the result entry serialized as XML after a
     * newline.
     */
    private static String montarXMLCamposResultados(String ehpXML, ElementoHPardini superExame) {
        int beginIndex = ehpXML.indexOf("<detalhes>");
        // Adding the 11 characters of the closing tag makes the end index fall just past it, so
        // the slice includes both tags; if either tag is missing the indices are invalid and
        // substring throws.
        int endIndex = ehpXML.indexOf("</detalhes>") + "</detalhes>".length();
        StringBuilder bui = new StringBuilder(StringUtil.textoDB(ehpXML.substring(beginIndex, endIndex)));
        bui.append('\n'); // Quebra de linha
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            // If serialization fails the error is shown and whatever the builder already holds is
            // still appended.
            carregarXMLBuilder(xml, superExame);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage() + "\nExame: " + superExame.getFilho("CodExame").getValor(), e.getStackTrace(), "ParserImportacaoSolucao: 220");
        }
        bui.append(StringUtil.textoDB(xml.getXML()));
        return bui.toString();
    }

    /**
     * Walks the element tree depth-first, so opened tags close in reverse order and the output
     * nests like the input.
     */
    protected static void carregarXMLBuilder(XMLStringBuilder xml, ElementoHPardini ele) throws XMLStringBuilderException {
        if (!ele.contemFilhos()) {
            String valor = ele.getValor();
            // These text-bearing fields are matched case-insensitively and wrapped in CDATA so
            // their markup characters stay literal text.
            if (ele.getNome().equalsIgnoreCase("descricao") || ele.getNome().equalsIgnoreCase("nota") 
                    || ele.getNome().equalsIgnoreCase("observacao") || ele.getNome().equalsIgnoreCase("comentariodopatologista")
                    || ele.getNome().equalsIgnoreCase("metodo") || ele.getNome().equalsIgnoreCase("examenome")
                    || ele.getNome().equalsIgnoreCase("valor") || ele.getNome().equalsIgnoreCase("valorreferencia")
                    || ele.getNome().equalsIgnoreCase("interpretacao")) {
                valor = "<![CDATA[" + valor + "]]>";
            }
            xml.escrever(ele.getNome(), valor, ele.getMapaAtributos());
        } else {
            xml.abrir(ele.getNome(), ele.getMapaAtributos());
            for (ElementoHPardini filho : ele.getFilhos()) {
                carregarXMLBuilder(xml, filho);
            }
            xml.fechar(ele.getNome());
        }
    }

    /**
     * Inserts each exam with its description and details passed through `textoDB`, advancing the
     * progress bar once per exam.
     */
    private static void inserirExamesSolucao(Set<ExameHPardini> exames, Statement st, int codigoLabExterno, JProgressBar progress) throws SQLException, SalvaDadosException {
        for (ExameHPardini ep : exames) {
            if (progress != null) {
                progress.setValue(progress.getValue() + 1);
            }
            IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 9,
                    ep.getMnemonicoExame(), ep.getMnemonicoMaterial(), StringUtil.textoDB(ep.getDescricaoExame()),
                    StringUtil.textoDB(ep.getXMLDetalhes()));
        }
    }

    /**
     * Reads the EXAME blocks only when a non-empty TABELA section exists, though the blocks are
     * taken from the whole text.
     */
    private static Set<ExameHPardini> getExames(String xmlTabela) {
        HashSet<ExameHPardini> exames = new HashSet<>();
        String tabela = StringUtil.getValor(xmlTabela, "TABELA");
        if (!tabela.equals("")) {
            for (String exame : StringUtil.getValores(xmlTabela, "EXAME")) {
                String origemAdmissivel = StringUtil.getValor(exame, "ORIGEMADMISSIVEL");
                if (origemAdmissivel == null || origemAdmissivel.equals("") || origemAdmissivel.equalsIgnoreCase("TODOS")) {
                    exames.add(new ExameHPardini(exame, true));
                }
            }
        }
        return exames;
    }

    /**
     * Loads the exam and material links of this branch and lab that carry non-empty lab XML; the
     * filter on the joined table keeps only rows that match a lab, and an SQL error returns an
     * empty set after the message.
     */
    private static Set<ExameHPardini> getExamesRelacionados(int codigoLabExterno) {
        String SQL = "";
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
                bui.append("from examematcoletalabexterno a \n");
                bui.append("left join labexterno b \n");
                bui.append("  on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
                bui.append("where \n");
                bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("  b.lae_codigo = ").append(codigoLabExterno);
                bui.append("  and a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");
                return ExameHPardini.getExames(Conexao.executeQuery(st, SQL + bui.toString()));
            } catch (java.sql.SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
            }
        }
        return new HashSet<>();
    }

    /**
     * Same flow as `importarCamposResultadoHPardini`, but reads "Registro" children as the
     * entries.
     */
    public static List<ElementoHPardini> importarCamposResultadoSolucao(ElementoHPardini resultados, int codigoLabExterno, JProgressBar progress) {
        ArrayList<ElementoHPardini> rejeitados = new ArrayList<>();
        Funcoes.validarNaoNull(resultados, "Exames");
        List<ElementoHPardini> superExames = resultados.getFilhos("Registro");
        if (progress != null) {
            progress.setMaximum(superExames.size());
        }
        try {
            for (ElementoHPardini superExame : superExames) {
                if (progress != null) {
                    progress.setValue(progress.getValue() + 1);
                }
                salvarSuperExame(superExame, codigoLabExterno, rejeitados);
            }
            Conexao.arquivaSQL();
        } catch (java.sql.SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoSolucao: 168");
        } catch (SalvaDadosException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoSolucao");
        }
        return rejeitados;
    }

}
