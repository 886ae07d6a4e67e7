/*
 * Imports an external lab's exam catalogue into ExameAlvaro objects and writes it to the database
 * for the default branch, Variaveis.filialPadrao. The source is either an XML file whose root is
 * "resultados" or "cadastros", or a spreadsheet with four sheets. importarExamesAlvaro parses the
 * file and loads the stored exams and their links to internal exams. It then calls
 * IntegracaoLabExternoUtil to delete, insert and re-save rows on the statement from Conexao, and
 * ends with Conexao.arquivaSQL or, on failure, Conexao.anulaSQL. importarDadosAdicionais follows
 * the same load, delete and reinsert order to attach per-exam additional data read from a CSV or
 * spreadsheet.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.excel.Excel;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParserImportacaoAlvaro {

    /**
     * Keys of the map returned by importarExamesAlvaro. Both are present whenever the file passes
     * the root-element check.
     */
    public static final String EXAMES_EXCLUIDOS = "examesExcluidos";
    public static final String EXAMES_NAO_ENCONTRADOS = "naoEncontrados";

    /**
     * Zero-based sheet indexes passed to Excel.ler for the spreadsheet import.
     */
    private static final int PLAN_EXAMES = 0;
    private static final int PLAN_LINHAS_RESULTADO = 1;
    private static final int PLAN_MATERIAIS = 2;
    private static final int PLAN_DADOS_OBRIGATORIOS = 3;

    /**
     * Zero-based column indexes in the exams sheet, PLAN_EXAMES.
     */
    private static final int XLS_CODIGO = 0;
    private static final int XLS_NOME = 1;
    private static final int XLS_SINONIMO = 2;
    private static final int XLS_MATERIAL = 3;
    private static final int XLS_CODIGO_AMB = 5;
    private static final int XLS_EXA_DT_ULT_ALT = 6;
    private static final int XLS_EH_CURVA = 7;

    /**
     * Column indexes in the materials sheet: material code, then its name.
     */
    private static final int XLS_MAT_SID = 0;
    private static final int XLS_MAT_NOME = 1;

    /**
     * Column indexes in the required-data sheet. Column 0 holds the exam code that
     * getDadosAdicionais(List, List) matches against column 0 of an exam row.
     */
    private static final int XLS_EXAME = 0;
    private static final int XLS_DADO_OBRIGATORIO = 1;
    private static final int XLS_UNIDADE = 2;

    /**
     * Column indexes in the result-lines sheet. Column 0 holds the exam code.
     */
    private static final int XLS_ID_CRITICA = 1;
    private static final int XLS_LINHA = 2;
    private static final int XLS_CAMPO_RESULTADO_NOME = 3;
    private static final int XLS_CAMPO_RESULTADO_UNIDADE = 4;
    private static final int XLS_DECIMAIS = 5;
    private static final int XLS_NUMERICO_ALFA = 6;

    /**
     * Reads the file as UTF-8 text and parses it. On any failure it shows the error and returns
     * null, and the caller then skips the XML branch, leaving nothing to import.
     */
    private static Document analisarXML(File arquivo) {
        Document doc = null;
        try {
            String s = StringUtil.lerArquivoTexto(arquivo, "utf-8");
            doc = XMLUtil.analisarXMLString(s);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível analisar o XML.\n" + e.getMessage(),
                    e.getStackTrace());
        }
        return doc;
    }

    /**
     * Same as the three-argument form without a progress bar.
     */
    public static Map<String, Set<ExameAlvaro>> importarExamesAlvaro(File xml, int codigoLabExterno) throws Exception {
        return importarExamesAlvaro(xml, codigoLabExterno, null);
    }

    /**
     * Returns a map with EXAMES_NAO_ENCONTRADOS and EXAMES_EXCLUIDOS. A "resultados" file only
     * refreshes the exams it contains. A "cadastros" file or spreadsheet replaces the lab's whole
     * catalogue and reports stored exams missing from the file as excluded. Database work happens
     * only when parsing produced at least one exam.
     */
    public static Map<String, Set<ExameAlvaro>> importarExamesAlvaro(File xml, int codigoLabExterno, JProgressBar progress) throws Exception {
        Map<String, Set<ExameAlvaro>> mapExames = new HashMap<>();
        Hashtable<String, String> materiais = null;
        HashSet<ExameAlvaro> examesNovos = new HashSet<>();
        ArrayList<Solicitacao> solicitacoes = new ArrayList<>();
        Set<ExameAlvaro> examesExcluidos = new HashSet<>();
        Set<ExameAlvaro> examesNaoEncontrados = new HashSet<>();
        boolean arquivoResultado = false;

        // Names ending in "xml", in any case, take the XML branch. Any other file is read as a
        // spreadsheet.
        if (xml.getName().toLowerCase().endsWith("xml")) {
            Document doc = analisarXML(xml);
            if (doc != null) {
                Element raiz = doc.getDocumentElement();
                // Any other root returns the map with neither key set, unlike every later exit.
                if (!raiz.getNodeName().equalsIgnoreCase("resultados") && !raiz.getNodeName().equalsIgnoreCase("cadastros")) {
                    return mapExames;
                }

                List<Element> filhos = XMLUtil.getElementosFilhos(raiz);
                // A "resultados" root gathers every solicitacao element and, when it meets a
                // nested "cadastros" element, switches the later loop to that element's children.
                // The running for-each keeps its original iterator, so the reassignment does not
                // disturb it. If several "cadastros" appear, the last one wins.
                if (raiz.getNodeName().equalsIgnoreCase("resultados")) {
                    arquivoResultado = true;
                    for (Element e : filhos) {
                        if (e.getNodeName().equalsIgnoreCase("cadastros")) {
                            filhos = XMLUtil.getElementosFilhos(e);
                        } else if (e.getNodeName().equalsIgnoreCase("solicitacao")) {
                            solicitacoes.add(Solicitacao.parse(e));
                        }
                    }
                }

                // Order inside the document matters. materiais stays null until a "materiais"
                // element is seen, so exams listed before it are parsed without the
                // code-to-description table.
                for (Element e : filhos) {
                    if (e.getNodeName().equalsIgnoreCase("materiais")) {
                        materiais = getMateriais(XMLUtil.getElementosFilhos(e));
                    } else if (e.getNodeName().equalsIgnoreCase("exames")) {
                        // Assignment, not addAll. A later "exames" element discards exams gathered
                        // so far, including those from earlier "exame" elements.
                        examesNovos = getExames(XMLUtil.getElementosFilhos(e), materiais);
                    } else if (e.getNodeName().equalsIgnoreCase("exame")) {
                        List<ExameAlvaro> examesAlvaro = ExameAlvaro.getExames(e, materiais);
                        // only the first exam of the first solicitation that has exams is considered
                        for (Solicitacao s : solicitacoes) {
                            Iterator iterator = s.exames.iterator();
                            if (!iterator.hasNext()) {
                                continue;
                            }
                            SolicitacaoExame se = (SolicitacaoExame) iterator.next();
                            // When the solicitation's exam code matches one parsed here, ignoring
                            // case, the solicitation's material overrides the material of each
                            // matching exam.
                            boolean achouExame = examesAlvaro.stream().anyMatch(f -> f.getCodigo().equalsIgnoreCase(se.exame));
                            if (achouExame) {
                                for (ExameAlvaro exaAlvaro : examesAlvaro) {
                                    if (se.exame.equalsIgnoreCase(exaAlvaro.getCodigo())) {
                                        exaAlvaro.setMaterial(se.material);
                                    }
                                }
                            }
                            break;
                        }

                        examesNovos.addAll(examesAlvaro);
                    }
                }
            }
        } else {
            // On IOException the error is shown and examesNovos stays empty, so the database step
            // below is skipped and both result sets come back empty.
            try {
                List<List<Object>> examesPlan = Excel.ler(xml, PLAN_EXAMES, XLS_EXA_DT_ULT_ALT);
                List<List<Object>> materiaisPlan = Excel.ler(xml, PLAN_MATERIAIS);
                List<List<Object>> camposResultado = Excel.ler(xml, PLAN_LINHAS_RESULTADO);
                List<List<Object>> dadosObrigatorios = Excel.ler(xml, PLAN_DADOS_OBRIGATORIOS);
                examesNovos = getExames(examesPlan, materiaisPlan, camposResultado, dadosObrigatorios);
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            }
        }

        // Nothing is written when there is no statement or no parsed exam. Both keys then map to
        // empty sets.
        Statement st = Conexao.getStatement();
        if ((st != null) && !examesNovos.isEmpty()) {
            try {
                // Links already stored for this lab, keyed by exam code. When two links share a
                // code, examesMap keeps the last one iterated.
                Map<String, ExameAlvaro> examesAntigosRelac = examesMap(getExamesRelacionados(codigoLabExterno));
                Set<ExameAlvaro> examesAntigos = loadExamesAlvaro(st, codigoLabExterno);
                // Stored exams that carry non-empty additional data, keyed by code. These are used
                // to refill new exams that came without any.
                Map<String, ExameAlvaro> dadosAdicionais = getDadosAdicionais(examesAntigos);

                // Results file: each exam in the file is deleted by code and material and then
                // reinserted. Stored exams absent from the file are left untouched, and
                // examesExcluidos stays empty.
                if (arquivoResultado) {
                    for (ExameAlvaro ex : examesNovos) {
                        // A non-numeric material is replaced by the material of a stored exam that
                        // is equal under ExameAlvaro.equals. This happens before the delete, so
                        // the delete targets the stored row.
                        if (!Funcoes.isNumeric(ex.getMaterial())) {
                            if (examesAntigos.contains(ex)) {
                                for (ExameAlvaro exAnt : examesAntigos) {
                                    if (exAnt.equals(ex)) {
                                        ex.setMaterial(exAnt.getMaterial());
                                    }
                                }
                            }
                        }

                        IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 1, ex.getCodigo(), ex.getMaterial());
                    }

                    if (progress != null ) {
                        progress.setMaximum(examesNovos.size());
                        progress.setValue(0);
                    }

                    atualizaDadosAdicionais(examesNovos, dadosAdicionais);
                    inserirExamesAlvaro(examesNovos, st, codigoLabExterno, progress);

                    // The new exams that equal some stored link. Each one takes the internal exam
                    // and material ids from the link with its code. It also takes the link's
                    // material when its own is empty or non-numeric, and the link's material
                    // description when its own is empty. Exams with no link under their code go to
                    // examesNaoEncontrados.
                    Set<ExameAlvaro> examesNovosRel = new HashSet<>(examesNovos);
                    examesNovosRel.retainAll(examesAntigosRelac.values());
                    if (progress != null ) {
                        progress.setMaximum((examesNovosRel.size() * 2));
                        progress.setValue(0);
                    }
                    for (ExameAlvaro ex : examesNovosRel) {
                        if (progress != null ) {
                            progress.setValue(progress.getValue() + 1);
                        }
                        ExameAlvaro exAntigo = examesAntigosRelac.get(ex.getCodigo());
                        if (exAntigo != null) {
                            ex.setExameEvtevex(exAntigo.getExameEvtevex());
                            ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
                            if ((Funcoes.textoVazio(ex.getMaterial()) || !Funcoes.isNumeric(ex.getMaterial())) && !Funcoes.textoVazio(exAntigo.getMaterial())) {
                                ex.setMaterial(exAntigo.getMaterial());
                            }
                            if (Funcoes.textoVazio(ex.getMaterialDescricao()) && !Funcoes.textoVazio(exAntigo.getMaterialDescricao())) {
                                ex.setMaterialDescricao(exAntigo.getMaterialDescricao());
                            }

                            // A getMaterialEvtevex that is not numeric throws NumberFormatException
                            // here, which reaches the outer catch and rolls back the whole import.
                            IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()), ex.getXml());
                        } else {
                            examesNaoEncontrados.add(ex);
                        }
                    }
                } else {
                    // Catalogue file: the lab's exam rows are cleared once with the four-argument
                    // deletaExame, and the file's exams are then inserted as a full replacement.
                    IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 1);
                    for (ExameAlvaro ex : examesNovos) {
                        // A new exam that is also stored takes the formatoPDF flag from any link
                        // with the same code and material, compared case-sensitively. If several
                        // match, the last one iterated wins.
                        if (examesAntigos.contains(ex)) {
                            for (Map.Entry<String, ExameAlvaro> newList : examesAntigosRelac.entrySet()) {
                                if (newList.getValue().getCodigo().equals(ex.getCodigo()) && newList.getValue().getMaterial().equals(ex.getMaterial())) {
                                    ex.setFormatoPDF(newList.getValue().isFormatoPDF());
                                }
                            }
                        }
                    }

                    if (progress != null ) {
                        progress.setMaximum(examesNovos.size());
                        progress.setValue(0);
                    }
                    atualizaDadosAdicionais(examesNovos, dadosAdicionais);
                    inserirExamesAlvaro(examesNovos, st, codigoLabExterno, progress);

                    // Every new exam with a link under its code re-saves that link with its new
                    // XML, escaped with StringUtil.textoDB. Integer.parseInt here fails on a
                    // non-numeric material id in the same way as the results branch.
                    for (ExameAlvaro ex : examesNovos) {
                        ExameAlvaro exAntigo = examesAntigosRelac.get(ex.getCodigo());
                        if (exAntigo != null) {
                            ex.setExameEvtevex(exAntigo.getExameEvtevex());
                            ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
                            IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()), StringUtil.textoDB(ex.getXml()));
                        }
                    }

                    Set<ExameAlvaro> examesNovosRel = new HashSet<>(examesAntigosRelac.values());
                    examesNovosRel.retainAll(examesNovos);
                    if (progress != null ) {
                        progress.setMaximum(examesNovosRel.size());
                        progress.setValue(0);
                    }
                    for (ExameAlvaro ex : examesNovosRel) {
                        if (progress != null ) {
                            progress.setValue(progress.getValue() + 1);
                        }
                        ExameAlvaro exAntigo = examesAntigosRelac.get(ex.getCodigo());
                        if (exAntigo == null) {
                            examesNaoEncontrados.add(ex);
                        }
                    }

                    // Excluded means stored in the exam table but not equal to any exam in the
                    // file. Links whose exam disappeared are re-saved below with a null XML.
                    examesExcluidos.addAll(examesAntigos);
                    examesExcluidos.removeAll(examesNovos);
                    Set<ExameAlvaro> examesExcluidosRel = new HashSet<>(examesAntigosRelac.values());
                    examesExcluidosRel.removeAll(examesNovos);

                    for (ExameAlvaro ex : examesExcluidosRel) {
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()), null);
                    }
                }

                // Commit happens only after every step above succeeds.
                Conexao.arquivaSQL();
            } catch (Exception e) {
                try {
					Conexao.anulaSQL();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImportaExames: 135");
            }
        }

        mapExames.put(EXAMES_NAO_ENCONTRADOS, examesNaoEncontrados);
        mapExames.put(EXAMES_EXCLUIDOS, examesExcluidos);
        return mapExames;
    }

    /**
     * Drops the header row from each of the four lists in place, so the caller's lists are
     * changed. An empty sheet makes remove(0) throw IndexOutOfBoundsException. The caller does not
     * catch that exception, so it leaves importarExamesAlvaro.
     */
    private static HashSet<ExameAlvaro> getExames(List<List<Object>> examesPlan, List<List<Object>> materiaisPlan, List<List<Object>> camposResultado,
            List<List<Object>> dadosObrigatorios) {
        //retirar Cabecalho
        examesPlan.remove(0);
        materiaisPlan.remove(0);
        camposResultado.remove(0);
        dadosObrigatorios.remove(0);

        HashSet<ExameAlvaro> exames = new HashSet<>();

        for (List<Object> e : examesPlan) {
            ExameAlvaro exa = new ExameAlvaro();
            // A null code or name cell throws NullPointerException at toString.
            exa.setCodigo(e.get(XLS_CODIGO).toString());
            exa.setDescricao(e.get(XLS_NOME).toString());

            // The last-change cell must hold a java.util.Date, or the cast throws
            // ClassCastException.
            if (e.get(XLS_EXA_DT_ULT_ALT) != null) {
                exa.setDataAlteracao(Funcoes.formataData("dd/MM/yyyy k:m", (Date) e.get(XLS_EXA_DT_ULT_ALT)));
            }

            // The stored material code has its decimal part stripped, but the description lookup
            // below uses the raw cell text. A numeric cell 12.0 is stored as "12" and is looked up
            // as "12.0", which matches a material sheet whose code cell reads as 12.0 in the same
            // way.
            String codigoMaterial = getXlsCodigo(e, XLS_MATERIAL);
            exa.setMaterial(codigoMaterial);

            String materialDescricao = getMateriailDescricao(materiaisPlan, e.get(XLS_MATERIAL).toString());
            exa.setMaterialDescricao(materialDescricao);

            exa.setDadosAdicionais(getDadosAdicionais(e, dadosObrigatorios));

            exa.setLinhasResultado(getLinhasResultado(e, camposResultado));
            exames.add(exa);
        }

        return exames;
    }

    /**
     * Cuts the cell text at the first '.' when the dot is not the first character. For example,
     * "12.0" becomes "12" and "A.B" becomes "A", while ".5" stays unchanged.
     */
    private static String getXlsCodigo(List<Object> e, int pos) {
        String codigo = e.get(pos).toString();
        if (codigo.indexOf(".") > 0) {
            codigo = codigo.substring(0, codigo.indexOf("."));
        }

        return codigo;
    }

    /**
     * Collects every result-sheet row whose column 0 equals the exam code, ignoring case. Only the
     * line code, stripped by getXlsCodigo, and the field name are taken.
     */
    private static ArrayList<LinhaResultado> getLinhasResultado(List<Object> e, List<List<Object>> camposResultado) {
        ArrayList<LinhaResultado> linhas = new ArrayList<>();
        for (List<Object> campos : camposResultado) {
            if (e.get(XLS_CODIGO).toString().equalsIgnoreCase(campos.get(0).toString())) {
                LinhaResultado linhaResultado = new LinhaResultado();
                linhaResultado.setCodigo(getXlsCodigo(campos, XLS_LINHA));
                linhaResultado.setDescricao(campos.get(XLS_CAMPO_RESULTADO_NOME).toString());
                linhas.add(linhaResultado);
            }
        }

        return linhas;
    }

    /**
     * Collects every required-data row whose column 0 equals the exam row's column 0, ignoring
     * case, as a description and unit pair. An exam with no rows gets an empty list.
     */
    private static List<DadoAdicional> getDadosAdicionais(List<Object> e, List<List<Object>> dadosObrigatorios) {
        List<DadoAdicional> dadosAdicionais = new ArrayList<>();
        for (List<Object> dadoObrigatorio : dadosObrigatorios) {
            if (dadoObrigatorio.get(0).toString().equalsIgnoreCase(e.get(0).toString())) {
                DadoAdicional dadoAdicional = new DadoAdicional();
                dadoAdicional.setDescricao(dadoObrigatorio.get(XLS_DADO_OBRIGATORIO).toString());
                dadoAdicional.setUnidade(dadoObrigatorio.get(XLS_UNIDADE).toString());
                dadosAdicionais.add(dadoAdicional);
            }
        }
        return dadosAdicionais;
    }

    /**
     * Exact, case-sensitive match on the material code. The first matching row wins, and "" is
     * returned when no row matches.
     */
    private static String getMateriailDescricao(List<List<Object>> materiaisPlan, String matCodigo) {
        for (List<Object> e : materiaisPlan) {
            if (e.get(XLS_MAT_SID).toString().equals(matCodigo)) {
                return e.get(XLS_MAT_NOME).toString();
            }
        }

        return "";
    }

    /**
     * Only exams whose additional-data list is null or empty are refilled, from the stored exam
     * with the same code. An exam that has its own data keeps it.
     */
    private static void atualizaDadosAdicionais(HashSet<ExameAlvaro> examesNovos, Map<String, ExameAlvaro> dadosAdicionais) {
        for (ExameAlvaro exameNew : examesNovos) {
            if (exameNew.getDadosAdicionais() == null || exameNew.getDadosAdicionais().isEmpty()) {
                if (dadosAdicionais.containsKey(exameNew.getCodigo())) {
                    exameNew.setDadosAdicionais(dadosAdicionais.get(exameNew.getCodigo()).getDadosAdicionais());
                }
            }
        }
    }

    /**
     * Maps stored exams by code, then removes codes whose exam has no data. If two stored exams
     * share a code, one without data removes the entry even when the entry kept by examesMap has
     * data.
     */
    private static Map<String, ExameAlvaro> getDadosAdicionais(Set<ExameAlvaro> examesAntigos) {
        Map<String, ExameAlvaro> dadosAdicionais = examesMap(examesAntigos);

        List<String> list = new ArrayList<>();

        for (ExameAlvaro exameAlvaro : examesAntigos) {
            if (exameAlvaro.getDadosAdicionais() == null || exameAlvaro.getDadosAdicionais().isEmpty()) {
                list.add(exameAlvaro.getCodigo());
            }
        }

        for (String key : list) {
            dadosAdicionais.remove(key);
        }

        return dadosAdicionais;
    }

    /**
     * Later exams with the same code overwrite earlier ones, so the map holds at most one exam per
     * code.
     */
    private static Map<String, ExameAlvaro> examesMap(Collection<ExameAlvaro> exames) {
        Map<String, ExameAlvaro> examesMap = new HashMap<>();
        for (ExameAlvaro ex : exames) {
            examesMap.put(ex.getCodigo(), ex);
        }

        return examesMap;
    }

    /**
     * True only when both change dates are non-empty, both parse as "dd/MM/yyyy HH:mm:ss", and
     * they are equal. Any parse failure yields false.
     */
    private static boolean mesmaVersao(ExameAlvaro exaOld, ExameAlvaro exaNew) {
        try {
            if (Funcoes.textoVazio(exaOld.getDataAlteracao()) || Funcoes.textoVazio(exaNew.getDataAlteracao())) {
                return false;
            }

            Date dataExame = Funcoes.stringToDate("dd/MM/yyyy HH:mm:ss", exaOld.getDataAlteracao());
            Date dataAlteracao = Funcoes.stringToDate("dd/MM/yyyy HH:mm:ss", exaNew.getDataAlteracao());

            return dataExame.compareTo(dataAlteracao) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When both line lists are non-null, the size comparison is short-circuited away. The result
     * is true when every old line has a new line with the same code and description, ignoring
     * case, so extra new lines do not matter. If either list is null, size() throws, and the catch
     * returns false.
     */
    private static boolean mesmaVersaoEstrutura(ExameAlvaro exaOld, ExameAlvaro exaNew) {
        try {
            if ((exaOld.getLinhasResultado() != null && exaNew.getLinhasResultado() != null) ||
                    (exaOld.getLinhasResultado().size() != exaNew.getLinhasResultado().size())
            ) {
                for (LinhaResultado lOld : exaOld.getLinhasResultado()) {
                    boolean aux = false;
                    for (LinhaResultado lNew : exaNew.getLinhasResultado()) {
                        if (lOld.getCodigo().equalsIgnoreCase(lNew.getCodigo()) && lOld.getDescricao().equalsIgnoreCase(lNew.getDescricao())) {
                            aux = true;
                            break;
                        }
                    }
                    if (!aux) {
                        return false;
                    }
                }

                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps the codigo attribute to the descricao attribute. A missing attribute reads as "" under
     * DOM, and a repeated code keeps the last description.
     */
    private static Hashtable<String, String> getMateriais(List<Element> elements) {
        Hashtable<String, String> hash = new Hashtable<>();

        for (Element e : elements) {
            hash.put(e.getAttribute("codigo"), e.getAttribute("descricao"));
        }

        return hash;
    }

    /**
     * Each element can yield several exams. Duplicates collapse under ExameAlvaro's equality.
     */
    private static HashSet<ExameAlvaro> getExames(List<Element> elements, Hashtable<String, String> materiais) throws Exception {
        HashSet<ExameAlvaro> exames = new HashSet<>();
        for (Element e : elements) {
            exames.addAll(ExameAlvaro.getExames(e, materiais));
        }

        return exames;
    }

    /**
     * Returns this lab's links in the default branch that carry a non-empty XML. The WHERE
     * condition on b drops rows without a matching labexterno, so the LEFT JOIN acts as an inner
     * join. A null statement or an SQLException yields an empty set, the latter after showing the
     * error.
     */
    private static Set<ExameAlvaro> getExamesRelacionados(int codigoLabExterno) {
        String SQL = "";
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
                bui.append("from examematcoletalabexterno a \n");
                bui.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
                bui.append("where \n");
                bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("  a.lae_codigo = ").append(codigoLabExterno).append(" and \n");
                bui.append("  a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");

                return ExameAlvaro.getExames(Conexao.executeQuery(st, SQL + bui.toString()));
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
            }
        }

        return new HashSet<>();
    }

    /**
     * The progress bar advances once per exam, including skipped ones, so a bar sized to
     * exames.size() ends full. Exams with an empty code or material are not inserted. Single
     * quotes are removed from the XML, and a null material description is stored as "".
     */
    private static void inserirExamesAlvaro(Set<ExameAlvaro> exames, Statement st, int codigoLabExterno, JProgressBar progress) throws SalvaDadosException, SQLException {
        for (ExameAlvaro ep : exames) {
            if (progress != null) {
                progress.setValue(progress.getValue() + 1);
            }
            if (Funcoes.textoVazio(ep.getCodigo()) || Funcoes.textoVazio(ep.getMaterial())) {
                continue;
            }
            IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao,
                    codigoLabExterno, 1, ep.getCodigo(),
                    ep.getMaterial(), ep.getDescricao(), StringUtil.textoDB(ep.getMaterialDescricao() != null ? ep.getMaterialDescricao() : ""), ep.getXml().replace("'", ""));
        }
    }

    /**
     * Returns the exams whose additional data changed. It returns null when the file gives no data
     * or when an SQL or save error occurs, the latter after rolling back. Runtime exceptions are
     * rolled back and rethrown. Every stored exam is reinserted after the delete, so exams without
     * new data survive unchanged.
     */
    public static ArrayList<ExameAlvaro> importarDadosAdicionais(File fileDadosAdicionais, int codigoLabExterno, JProgressBar progress, boolean padraoAlvaro) {
        try {
            Map<String, List<DadoAdicional>> dadosAdicionais = loadDadosAdicionais(fileDadosAdicionais, padraoAlvaro);
            Statement st = Conexao.getStatement();

            // Checked before any write, so an unreadable or empty file deletes nothing.
            if (dadosAdicionais.size() <= 0) {
                return null;
            }

            Set<ExameAlvaro> examesAlvaro = loadExamesAlvaro(st, codigoLabExterno);
            Set<ExameAlvaro> examesRelacionados = getExamesRelacionados(codigoLabExterno);
            ArrayList<ExameAlvaro> examesAtualizados = new ArrayList<>();
            ArrayList<ExameAlvaro> examesAtualizar = new ArrayList<>();
            if (progress != null ) {
                // The bar is sized to twice the exam count: one step per exam in the loop below,
                // and one more per exam inside inserirExamesAlvaro. With 10 exams, the bar reaches
                // 20.
                progress.setMaximum((examesAlvaro.size() * 2));
                progress.setValue(0);
            }
            IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 1);
            for (ExameAlvaro exAlvaro : examesAlvaro) {
                if (progress != null) {
                    progress.setValue(progress.getValue() + 1);
                }
                // File codes are matched against the trimmed stored code, case-sensitively.
                List<DadoAdicional> listDados = dadosAdicionais.get(exAlvaro.getCodigo().trim());
                if (listDados == null) {
                    continue;
                }

                examesAtualizar.add(exAlvaro);
                exAlvaro.setDadosAdicionais(listDados);
            }

            for (ExameAlvaro a : examesAtualizar) {
                // Every stored link equal to the exam re-saves its XML, which now includes the new
                // additional data.
                for (Iterator it = examesRelacionados.iterator(); it.hasNext();) {
                    ExameAlvaro ea = (ExameAlvaro) it.next();
                    if (((ea.equals(a)))) {
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ea.getExameEvtevex(), Integer.parseInt(ea.getMaterialEvtevex()), a.getXml());
                    }

                }

                examesAtualizados.add(a);
            }

            // Reinserts all stored exams, not only the updated ones, because the delete above
            // removed them all.
            inserirExamesAlvaro(examesAlvaro, st, codigoLabExterno, progress);
            Conexao.arquivaSQL();
            return examesAtualizados;
        } catch (SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoAlvaro: 303");
            return null;
        } catch (SalvaDadosException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoAlvaro");
            return null;
        } catch (RuntimeException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
            throw e;
        }

    }

    /**
     * Returns a map from exam code to its additional data. Any path containing ".csv" is read as
     * plain text, and anything else is read as a spreadsheet converted to text. A read failure
     * shows a message and returns an empty map.
     */
    private static Map<String, List<DadoAdicional>> loadDadosAdicionais(File file, boolean padraoAlvaro) {
        Map<String, List<DadoAdicional>> dadosAdicionais = new HashMap<>();
        String dados = null;
        try {
            if (file.getAbsolutePath().contains(".csv")) {
                dados = StringUtil.lerArquivoTexto(file);
            } else {
                dados = StringUtil.lerArquivoXls(file, true);
            }
        } catch (Exception e) {
            Funcoes.mensagem(null, "Não foi possível ler o arquivo de dados adicionais", Funcoes.MENSAGEM_ERRO);
        }
        if (dados == null) {
            return dadosAdicionais;
        }
        String linhas[] = dados.split("\n");

        if (linhas.length > 0) {
            // Quotes are removed from the header before splitting on ';'. A CSV header needs
            // exactly 3 columns, and a spreadsheet header needs exactly 4.
            String cabec[] = linhas[0].replaceAll("[\"]", "").split(";");
            if (file.getAbsolutePath().contains(".csv")) {
                if (!validaTamanhoLinha(cabec, 3)) {
                    return dadosAdicionais;
                }

                // The header is rejected only when none of the expected names match. One matching
                // name, ignoring case, is enough to continue.
                if ((!cabec[0].equalsIgnoreCase("exame") && !cabec[1].equalsIgnoreCase("dado")) && !cabec[2].equalsIgnoreCase("unidade")) {
                    return dadosAdicionais;
                }
            } else {
                if (!validaTamanhoLinha(cabec, 4)) {
                    return dadosAdicionais;
                }

                if ((!cabec[0].equalsIgnoreCase("Exame") && !cabec[1].equalsIgnoreCase("DadoObrigatorio")) && !cabec[2].equalsIgnoreCase("DadoObrigatorioAOL2") && !cabec[3].equalsIgnoreCase("Unidade")) {
                    return dadosAdicionais;
                }
            }
        }
        // The field count of each line, not the file type, picks the layout. Three fields are
        // code, description and unit. Four fields add the AOL2 value before the unit. For example,
        // "\"ABC\";\"Peso\";\"kg\"" adds Peso with unit kg under key ABC. Lines with any other
        // count are ignored.
        for (String s : linhas) {
            String linha[] = s.split(";");
            if (validaTamanhoLinha(linha, 3)) {
                String codigo = StringUtil.removeCaractere(linha[0], '"');
                if (!Funcoes.textoVazio(codigo)) {
                    if (dadosAdicionais.get(codigo) == null) {
                        dadosAdicionais.put(codigo, new ArrayList<>());
                    }
                    DadoAdicional dado = new DadoAdicional();
                    String descricao = StringUtil.removeCaractere(linha[linha.length - 2], '"');
                    descricao = descricao.trim();
                    dado.setDescricao(descricao);
                    dado.setUnidade(StringUtil.removeCaractere(linha[linha.length - 1], '"'));
                    dadosAdicionais.get(codigo).add(dado);
                }
            } else if (validaTamanhoLinha(linha, 4)) {
                String codigo = StringUtil.removeCaractere(linha[0], '"');
                if (!Funcoes.textoVazio(codigo)) {
                    if (dadosAdicionais.get(codigo) == null) {
                        dadosAdicionais.put(codigo, new ArrayList<>());
                    }
                    DadoAdicional dado = new DadoAdicional();
                    String descricao = StringUtil.removeCaractere(linha[linha.length - 3], '"');
                    descricao = descricao.trim();
                    dado.setDescricao(descricao);
                    dado.setUnidade(StringUtil.removeCaractere(linha[linha.length - 1], '"'));
                    dado.setDadoObrigatorioAOL2(StringUtil.removeCaractere(linha[linha.length - 2], '"'));
                    dadosAdicionais.get(codigo).add(dado);
                }
            }
        }
        return dadosAdicionais;
    }

    /**
     * Exact length match. More or fewer fields than i both fail.
     */
    private static boolean validaTamanhoLinha(String linha[], int i) {
        return linha.length == i;
    }

    /**
     * Loads every exam row for the default branch and this lab. The stored XML goes to the
     * constructor before code, descriptions and material are set.
     */
    private static Set<ExameAlvaro> loadExamesAlvaro(Statement st, int codigoLabExterno) throws SQLException {
        Set<ExameAlvaro> exames = new HashSet<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select fil_codigo, lae_codigo, alv_codexame, alv_codmaterial, alv_descricaoexame, alv_descricaomaterial, alv_xml ");
        sql.append(" from examesalvaro ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and lae_codigo = ").append(codigoLabExterno);
        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        while (rs.next()) {
            ExameAlvaro e = new ExameAlvaro(rs.getString("alv_xml"));
            e.setCodigo(rs.getString("alv_codexame"));
            e.setDescricao(rs.getString("alv_descricaoexame"));
            e.setMaterial(rs.getString("alv_codmaterial"));
            e.setMaterialDescricao(rs.getString("alv_descricaomaterial"));
            exames.add(e);
        }

        return exames;
    }

}
