/*
 * Imports a lab exam catalogue from a semicolon-separated CSV export and turns its rows into
 * ExameRedeWS objects, each carrying an XML built from its rows. importarDadosRedeWS drives the
 * work: it first reads the mappings already saved for the external lab, then parses the file and
 * rewrites that lab's exam rows through one Statement. It then carries the saved internal exam and
 * material codes over to new exams whose code matches an old one. getExame goes the other way,
 * unpacking a stored XML into a Registro keyed by the public tag constants.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.JProgressBar;

public class ParserImportacaoRedeWS {

    /**
     * Zero-based CSV column positions used when reading data rows; column 9 (Prazo) is checked in
     * the header but has no constant here.
     */
    private static int
        RECIPIENTE = 0,
        CODIGO_EXAME = 1,
        PROCEDIMENTO = 2,
        MATERIAL = 3,
        STATUS = 4,
        VERSAO = 5,
        DATA = 6,
        HORA = 7,
        PADRAO = 8,
        MASCARA = 10,
        PARAM_APELIDO = 11,
        PARAM_DESCRICAO = 12,
        PARAM_APELIDO_EXPOR = 13,
        PROC_APELIDO = 14,
        PROC_DESCRICAO = 15,
        PROC_METODO = 16,
        PROC_UNIDADE = 17;

    /**
     * Keys for reading an exam XML in getExame and for the Registro it fills; TAG_EXAME_DATA and
     * TAG_RESULTADO_DATA share the value "data", so they address the same key.
     */
    public static final String
        TAG_EXAME_EVTEVEX = "exa_codigo",
        TAG_MATERIAL_EVTEVEX = "mco_codigo",
        TAG_EXAME = "exame",
        TAG_EXAME_CODIGO = "codigo",
        TAG_EXAME_DESCRICAO = "descricao",
        TAG_EXAME_DESC_MATERIAL = "desc_material",
        TAG_EXAME_RECIPIENTE = "recipiente",
        TAG_EXAME_VERSAO = "versao",
        TAG_EXAME_DATA = "data",
        TAG_RESULTADO_DATA = "data",
        TAG_RESULTADO_DESC_DATA = "desc_data",
        TAG_RESULTADO_HORA = "hora",
        TAG_RESULTADO_DESC_HORA = "desc_hora",
        TAG_RESULTADO_RESPONSAVEL = "responsavel",
        TAG_RESULTADO_DESC_RESPONSAVEL = "desc_responsavel",
        TAG_RESULTADO_APELIDO = "apelido",
        TAG_RESULTADO_DESC_APELIDO = "desc_apelido",
        TAG_RESULTADO_CAMPOS = "campos",
        TAG_RESULTADO_CAMPO = "campo",
        TAG_RESULTADO_CAMPO_CODIGO = "codigo",
        TAG_RESULTADO_CAMPO_DESCRICAO = "descricao";

    /**
     * Returns the exams that passed validation and were inserted, or an empty list when the file
     * yields no exams or any exception occurs. Validation messages for rejected exams are appended
     * to buiMensagem, and progress may be null.
     */
    public static ArrayList<ExameRedeWS> importarDadosRedeWS(File fileExamesRedeWS,
                                                             int codigoLabExterno,
                                                             JProgressBar progress,
                                                             StringBuilder buiMensagem) {
        ArrayList<ExameRedeWS> exames = new ArrayList<ExameRedeWS>();
        ArrayList<ExameRedeWS> atualizaExamesDePara = new ArrayList<ExameRedeWS>();
        try {
            // Loaded before the file is processed, because the delete below removes the lab's rows
            // and the saved mappings must be read first.
            Map<String, ExameRedeWS> examesAntigosRelac = examesMap(getExamesRelacionados(codigoLabExterno));
            List<ExameRedeWS> dadosExameRedeWS = loadExamesRedeWS(fileExamesRedeWS, codigoLabExterno);
            if (dadosExameRedeWS.size() > 0) {
                Statement st = Conexao.getStatement();
                ArrayList<ExameRedeWS> examesAtualizados = new ArrayList<>();
                if (progress != null){
                    // Twice the exam count; inserirExamesRedeWS adds one per inserted exam.
                    progress.setMaximum(dadosExameRedeWS.size() * 2);
                    progress.setValue(0);
                }
                // Removes the lab's current rows (same 13 as in insertExame), so any exam absent
                // from the new file or rejected below is not kept.
                IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 13);
                for (ExameRedeWS exame : dadosExameRedeWS) {
                    // An exam is rejected if any required value is empty or null; it stays out of
                    // the insert but still appears in dadosExameRedeWS.
                    if (exame.getCodigo().isEmpty() ||
                            exame.getDescricao().isEmpty() ||
                            exame.getDescricaoMaterial().isEmpty() ||
                            Objects.isNull(exame.getLaboratorioExterno()) ||
                            exame.getXml().isEmpty() ||
                            Objects.isNull(exame.getVersao()) ||
                            Objects.isNull(exame.getData())) {
                        buiMensagem.append("\n");
                        buiMensagem.append("\nO exame " + exame.getCodigo() + " não possui todas as informações para a importação no Evtevex.");
                    }else{
                        examesAtualizados.add(exame);
                    }
                }

                // Runs only on the validated exams, all through the shared Statement st.
                inserirExamesRedeWS(examesAtualizados, st, codigoLabExterno, progress);

                // Matching uses every parsed exam, including those rejected above, against the old
                // mappings by exam code.
                Set<ExameRedeWS> examesNovosRel = new HashSet<ExameRedeWS>(dadosExameRedeWS);
                for (ExameRedeWS e1 : examesNovosRel) {
                    for (ExameRedeWS e2 : examesAntigosRelac.values()) {
                        if (e1.getCodigo().equals(e2.getCodigo())) {
                            atualizaExamesDePara.add(e1);
                        }
                    }
                }
                if (progress != null) {
                    // Resets the bar for the mapping phase; the loop below does not advance it.
                    progress.setMaximum(examesNovosRel.size() * 2);
                    progress.setValue(0);
                }

                // exAntigo is never null here, since each exam in this list was added only after
                // its code matched a key of examesAntigosRelac.
                for (ExameRedeWS ex : atualizaExamesDePara) {
                    ExameRedeWS exAntigo = examesAntigosRelac.get(ex.getCodigo());
                    ex.setExameEvtevex(exAntigo.getExameEvtevex());
                    ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
                    // A new material code of "0" is numeric and is kept, so the old code replaces
                    // it only when the new one is empty or non-numeric and the old one is not.
                    if ((Funcoes.textoVazio(ex.getCodigoMaterial()) || !Funcoes.isNumeric(ex.getCodigoMaterial()))
                            && !Funcoes.textoVazio(exAntigo.getCodigoMaterial())) {
                        ex.setCodigoMaterial(exAntigo.getCodigoMaterial());
                    }
                    if (Funcoes.textoVazio(ex.getDescricaoMaterial()) && !Funcoes.textoVazio(exAntigo.getDescricaoMaterial())) {
                        ex.setDescricaoMaterial(exAntigo.getDescricaoMaterial());
                    }
                    // Integer.parseInt throws on a non-numeric internal material code, which the
                    // catch turns into an empty result.
                    IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()), ex.getXml().replace("'", ""));
                }
                // Called once, after the delete, inserts and mapping saves on the same statement.
                Conexao.arquivaSQL();
                return examesAtualizados;
            }
        } catch (Exception e) {
            // Any failure, including a bad header value parsed as a number, ends here and returns
            // the empty list rather than the partial one.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoRedeWS: 43");
            return exames;
        }
        return exames;
    }

    /**
     * Advances progress once per exam, whether or not it is inserted. Exams from loadExamesRedeWS
     * always have material code "0", so only an empty code skips the insert.
     */
    private static void inserirExamesRedeWS(List<ExameRedeWS> exames, Statement st, int codigoLabExterno, JProgressBar progress) throws SalvaDadosException, SQLException {
        for (ExameRedeWS ep : exames) {
            if (progress != null) {
                progress.setValue(progress.getValue() + 1);
            }
            if (!Funcoes.textoVazio(ep.getCodigo()) && !Funcoes.textoVazio(ep.getCodigoMaterial())) {
                // Apostrophes are removed from the XML before it is passed on.
                IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 13, ep.getCodigo(), ep.getCodigoMaterial(),
                        StringUtil.textoDB(ep.getDescricao()), StringUtil.textoDB((ep.getDescricaoMaterial() != null ? ep.getDescricaoMaterial() : "")), ep.getXml().replace("'", ""));
            }
        }
    }

    /**
     * Returns an empty list when the header has fewer than 18 columns or any of the 18 names
     * differs; names are compared ignoring case after quotes and carriage returns are stripped.
     */
    private static List<ExameRedeWS> loadExamesRedeWS(File file, int codigoLabExterno) throws Exception {

        List<ExameRedeWS> examesList = new ArrayList<>();
        String dados = null;

        // The file is read only when its path contains ".csv".
        if (file.getAbsolutePath().contains(".csv")) {
            dados = StringUtil.lerArquivoTexto(file);
        }

        // Divide as linhas por \n
        String[] linhas = dados.split("\n");
        // linhas[0] contem o nome das colunas
        if (linhas.length > 0) {
            // Header cleanup is applied only here; data rows below are split as they are, with
            // quotes and a trailing carriage return left in place.
            String[] cabec = linhas[0].replaceAll("[\"\r]", "").split(";");
            if (!validaTamanhoLinha(cabec, 18)) {
                return examesList;
            } else {
                if (   !cabec[0].equalsIgnoreCase("Recipientes")
                        || !cabec[1].equalsIgnoreCase("Mnenomico")
                        || !cabec[2].equalsIgnoreCase("Procedimento")
                        || !cabec[3].equalsIgnoreCase("Material")
                        || !cabec[4].equalsIgnoreCase("Status")
                        || !cabec[5].equalsIgnoreCase("Versao")
                        || !cabec[6].equalsIgnoreCase("Data")
                        || !cabec[7].equalsIgnoreCase("Hora")
                        || !cabec[8].equalsIgnoreCase("Padrao")
                        || !cabec[9].equalsIgnoreCase("Prazo")
                        || !cabec[10].equalsIgnoreCase("Máscara Descrição")
                        || !cabec[11].equalsIgnoreCase("Parâmetro - Apelido")
                        || !cabec[12].equalsIgnoreCase("Parâmetro - Descrição")
                        || !cabec[13].equalsIgnoreCase("Parâmetro - Apelido exportacao")
                        || !cabec[14].equalsIgnoreCase("Processo - Apelido")
                        || !cabec[15].equalsIgnoreCase("Processo - Descrição")
                        || !cabec[16].equalsIgnoreCase("Processo - Método")
                        || !cabec[17].equalsIgnoreCase("Processo - Unidade de medida")
                        ) {
                    return examesList;
                }
            }
        }

        String[] cab = linhas[0].split(";");

        ExameRedeWS exameRedeWS = new ExameRedeWS();
        LinhaResultadoRedeWS resultado = new LinhaResultadoRedeWS();
        Map<String, LinhaResultadoRedeWS> resultadosPorExame = new HashMap<>();
        // Percorre as linhas
        for (int i = 1; i < linhas.length; i++) {
            // String.split drops trailing empty fields, so a row whose last columns are blank can
            // fall below 17 entries and is skipped silently.
            String[] linha = linhas[i].split(";");
            if (validaTamanhoLinha(linha, 17)) {
                int index = examesList.size();
                // Groups rows by exam code; rows with an empty code never match, so each one
                // becomes a separate exam.
                Optional<ExameRedeWS> achado = examesList.stream().filter(a -> !linha[CODIGO_EXAME].isEmpty() && a.getCodigo().equals(linha[CODIGO_EXAME])).findAny();
                if (!achado.isPresent()) {
                    // The first row of a code sets the exam data and its single
                    // LinhaResultadoRedeWS from that row's date and time. For example, two rows
                    // with code GLI give one exam whose result line holds two campos.
                    exameRedeWS = new ExameRedeWS();
                    resultado = new LinhaResultadoRedeWS();
                    exameRedeWS.setCodigo(linha[CODIGO_EXAME]);
                    exameRedeWS.setDescricao(linha[PROCEDIMENTO]);
                    exameRedeWS.setDescricaoMaterial(linha[MATERIAL]);
                    exameRedeWS.setCodigoMaterial("0");
                    exameRedeWS.setLaboratorioExterno(codigoLabExterno);
                    exameRedeWS.setRecipiente(linha[RECIPIENTE]);
                    // Integer.valueOf throws on a non-numeric version, ending the whole parse.
                    exameRedeWS.setVersao(Integer.valueOf(linha[VERSAO]));
                    exameRedeWS.setData(linha[DATA]);
                    resultado.setData(linha[DATA]);
                    resultado.setHora(linha[HORA]);
                    exameRedeWS.getLinhasResultado().add(resultado);
                    // Keeps the result line for later rows of the same code, which add their
                    // fields to it instead of creating a new one.
                    resultadosPorExame.put(linha[CODIGO_EXAME], resultado);
                } else {
                    exameRedeWS = achado.get();
                    resultado = resultadosPorExame.get(linha[CODIGO_EXAME]);
                }
                // Every valid row, first or repeated, contributes one field taken from the
                // exported parameter alias and the process alias columns.
                CamposRedeWS campo = new CamposRedeWS();
                campo.setApelido(linha[PARAM_APELIDO_EXPOR]);
                campo.setDescricaoApelido(linha[PROC_APELIDO]);
                resultado.getCampos().add(campo);

                // The campo is added before this call, so the XML built for a new exam already
                // includes its first field; later rows only refresh the field part.
                if(!achado.isPresent())
                    exameRedeWS.preencheXML();
                else
                    exameRedeWS.preencheCampoResultado();

                if (!achado.isPresent()) {
                    // index equals the list size read before the lookup, so this appends in file
                    // order.
                    examesList.add(index, exameRedeWS);
                }
            }
        }
        return examesList;
    }

    /**
     * The internal exam and material codes are set only when both are non-empty; all other values
     * are read from inside the "exame" element of xml.
     */
    public static Registro getExame(String xml, String exameEvtevex, String materialEvtevex) {
        Registro exame = new Registro();
        if (!Funcoes.textoVazio(exameEvtevex) && !Funcoes.textoVazio(materialEvtevex)) {
            exame.setValor(TAG_EXAME_EVTEVEX, exameEvtevex);
            exame.setValor(TAG_MATERIAL_EVTEVEX, materialEvtevex);
        }
        String xmlExame = StringUtil.getValor(xml, TAG_EXAME);
        exame.setValor(TAG_EXAME_CODIGO, StringUtil.getValor(xmlExame, TAG_EXAME_CODIGO));
        exame.setValor(TAG_EXAME_DESCRICAO, StringUtil.getValor(xmlExame, TAG_EXAME_DESCRICAO));
        exame.setValor(TAG_EXAME_DESC_MATERIAL, StringUtil.getValor(xmlExame, TAG_EXAME_DESC_MATERIAL));
        exame.setValor(TAG_EXAME_RECIPIENTE, StringUtil.getValor(xmlExame, TAG_EXAME_RECIPIENTE));
        exame.setValor(TAG_EXAME_VERSAO, StringUtil.getValor(xmlExame, TAG_EXAME_VERSAO));
        exame.setValor(TAG_EXAME_DATA, StringUtil.getValor(xmlExame, TAG_EXAME_DATA));
        // Reads TAG_EXAME_DATA again and writes it under the same "data" key as the line above.
        exame.setValor(TAG_RESULTADO_DATA, StringUtil.getValor(xmlExame, TAG_EXAME_DATA));
        exame.setValor(TAG_RESULTADO_DESC_DATA, StringUtil.getValor(xmlExame, TAG_RESULTADO_DESC_DATA));
        exame.setValor(TAG_RESULTADO_HORA, StringUtil.getValor(xmlExame, TAG_RESULTADO_HORA));
        exame.setValor(TAG_RESULTADO_DESC_HORA, StringUtil.getValor(xmlExame, TAG_RESULTADO_DESC_HORA));
        exame.setValor(TAG_RESULTADO_RESPONSAVEL, StringUtil.getValor(xmlExame, TAG_RESULTADO_RESPONSAVEL));
        exame.setValor(TAG_RESULTADO_DESC_RESPONSAVEL, StringUtil.getValor(xmlExame, TAG_RESULTADO_DESC_RESPONSAVEL));
        exame.setValor(TAG_RESULTADO_APELIDO, StringUtil.getValor(xmlExame, TAG_RESULTADO_APELIDO));
        exame.setValor(TAG_RESULTADO_DESC_APELIDO, StringUtil.getValor(xmlExame, TAG_RESULTADO_DESC_APELIDO));
        // Each "campo" element becomes its own Registro with codigo and descricao, stored as a
        // list under "campos".
        List<String> campos = StringUtil.getListValores(xmlExame, TAG_RESULTADO_CAMPO);
        List<Registro> camp = new ArrayList<>();
        for (String campo : campos) {
            Registro r = new Registro();
            r.setValor(TAG_RESULTADO_CAMPO_CODIGO, StringUtil.getValor(campo, TAG_RESULTADO_CAMPO_CODIGO));
            r.setValor(TAG_RESULTADO_CAMPO_DESCRICAO, StringUtil.getValor(campo, TAG_RESULTADO_CAMPO_DESCRICAO));
            camp.add(r);
        }
        exame.setValor(TAG_RESULTADO_CAMPOS, camp);
        return exame;
    }

    /**
     * Keyed by exam code; when two exams share a code, the later one overwrites the earlier.
     */
    private static Map<String, ExameRedeWS> examesMap(Collection<ExameRedeWS> exames) {
        Map<String, ExameRedeWS> examesMap = new HashMap<>();
        for (ExameRedeWS ex : exames) {
            examesMap.put(ex.getCodigo(), ex);
        }
        return examesMap;
    }

    /**
     * Returns the mappings saved for this lab in the default branch that have a non-empty XML. It
     * gives an empty set when no statement is available or the query fails; the failure is
     * reported through ErrorLogger.
     */
    private static Set<ExameRedeWS> getExamesRelacionados(int codigoLabExterno) {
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
                // Only rows with a stored XML count, because the mapping step relies on
                // ExameRedeWS built from that XML.
                bui.append("  a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");

                return ExameRedeWS.getExames(Conexao.executeQuery(st, SQL + bui.toString()));

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
            }
        }
        return new HashSet<>();
    }

    /**
     * True when the array has at least i entries; extra columns are allowed.
     */
    private static boolean validaTamanhoLinha(String[] linha, int i) {
        return linha.length >= i;
    }
}
