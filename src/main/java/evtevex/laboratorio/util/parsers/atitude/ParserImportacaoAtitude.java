/*
 * Imports an external laboratory's catalogue of exams, materials and result lines and stores each
 * exam, serialised as XML, in the examesatitude table. It reads three kinds of input: an XML file,
 * a spreadsheet with exactly three sheets, or any other spreadsheet whose first sheet lists
 * composite materials. Every exam is a Registro keyed by "code|material" (getCodExame); getXml
 * writes it to XML and getExame(String, String, String) rebuilds it from stored XML.
 * importarExamesAtitude drives the flow: parse the input, load the previously stored and the
 * related exams, delete and insert rows, re-save related rows with fields carried over from the
 * old record, then call Conexao.arquivaSQL, or Conexao.anulaSQL when an exception is thrown. The
 * decompress helpers turn Base64 text holding zlib data into a string.
 */
package evtevex.laboratorio.util.parsers.atitude;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.excel.Excel;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import evtevex.util.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParserImportacaoAtitude {
    /**
     * parse compares this value with the versao attribute of an integracao element, ignoring case.
     * A mismatch makes parse return null, and the XML file then imports nothing.
     */
    public static final String VERSAO = "20110901";
    public static final String TAG_DADO = "dado";
    private static final String TAG_ALTURA = "ALTURA";
    private static final String TAG_PESO = "PESO";
    private static final String TAG_VOLUME = "VOLUME";

    /**
     * Root element of every XML document that getXml builds. getExame and isXmlValido both look
     * for it first and treat its content as the exam data.
     */
    public static final String TAG_ATITUDE = "atitude";
    public static final String TAG_XML = "xml";
    public static final String TAG_EXAME = "exame";
    public static final String TAG_MATERIAL = "material";
    public static final String TAG_MATERIAL_DESCRICAO = "material_descricao";
    public static final String TAG_DATA_ALTERACAO = "data_alteracao";
    public static final String TAG_MATERIAL_COMPOSTO = "material_composto";
    public static final String TAG_SELECIONADO = "selecionado";
    public static final String TAG_LINHA_RESULTADO = "linhaResultado";
    public static final String TAG_LINHAS_RESULTADO = "linhasResultado";
    /**
     * Keys on a Registro that hold the links read from examematcoletalabexterno (its exa_codigo
     * and mco_codigo columns). getExame(String, String, String) sets them only when both values
     * are non-empty.
     */
    public static final String TAG_EXAME_EVTEVEX = "exa_codigo";
    public static final String TAG_MATERIAL_EVTEVEX = "mco_codigo";

    /**
     * Sheet names passed to Excel.ler. This path is taken only when the workbook has exactly three
     * sheets.
     */
    public static final String TAG_PLANILHA_MATERIAIS = "Material";
    public static final String TAG_PLANILHA_EXAMES = "Exame";
    public static final String TAG_PLANILHA_LINHAS_DE_RESULTADO = "Linha de Resultado";


    /**
     * Column indexes in the Exame sheet. Rows with only four cells lack the method column and get
     * an empty string inserted at index 4 before any of these indexes are read.
     */
    public static final int COL_EXAME_CODIGO = 0;
    public static final int COL_EXAME_DESRICAO = 1;
    public static final int COL_ID_MATERIAL = 2;
    public static final int COL_EXAME_DATA_ULTIMA_ALTERACAO_EXAME = 3;
    public static final int COL_EXAME_METODO = 4;

    /**
     * Column indexes in the Material sheet. getMateriais keys each material by the integer value
     * of column 0.
     */
    public static final int COL_MAT_CODIGO_MATERIAL = 0;
    public static final int COL_MAT_DESRICAO_MATERIAL = 1;
    public static final int COL_MAT_DATA_ULTIMA_ALTERACAO_MATERIAL = 2;
    public static final int COL_MAT_COMPOSTO = 3;


    /**
     * Column indexes in the result-line sheet, valid only after getLinhasResultado pads short
     * rows. A 9-cell row gets an empty description at 4 and then an empty unit at 6, giving 11
     * cells; a 10-cell row gets only the unit.
     */
    public static final int COL_LINHA_ID_EXAME = 0;
    public static final int COL_LINHA_ID_LINHA_RESULTADO = 1;
    public static final int COL_LINHA_EXAME = 2;
    public static final int COL_LINHA_MNEMONICO = 3;
    public static final int COL_LINHA_DESCRICAO_LINHA = 4;
    public static final int COL_LINHA_ID_MATERIAL = 5;
    public static final int COL_LINHA_UNIDADE = 6;
    public static final int COL_LINHA_CASAS_DECIMAIS = 7;
    public static final int COL_LINHA_PRE_DIGITADO = 8;
    public static final int COL_LINHA_RESULTADO_COMPLEMENTAR = 9;
    public static final int COL_LINHA_DATA_ULTIMA_ALTERACAO_LINHA = 10;


    public static final String TAG_ID_LINHA_RESULTADO = "idLinhaResultado";
    public static final String TAG_UNIDADE = "unidade";
    /**
     * The same constant is used to write result lines to XML and to read them back, so changing
     * its value would stop stored XML from matching on read.
     */
    public static final String TAG_CASAS_DECIMAIS = "casasDescimais";
    public static final String TAG_PRE_DIGITADO = "preDigitado";
    public static final String TAG_RESULTADO_COMPLEMENTAR = "resultadoComplementar";
    /**
     * Holds the list of pre-typed result lines (dado elements) with code, description, unit and a
     * "true"/"false" selecionado flag. The flag is carried from old records to new ones on
     * re-import.
     */
    public static final String TAG_DADOS_ADICIONAIS = "dadosAdicionais";
    public static final String TAG_POSSUI_CURVA = "possuiCurva";

    public static final String TAG_AMOSTRAS = "amostras";

    public static final String TAG_AMOSTRA = "amostra";

    public static final String TAG_MEDICO = "medico";

    public static final String TAG_PACIENTE = "paciente";

    public static final String TAG_INTEGRACAO = "integracao";

    public static final String TAG_ESTRUTURA = "estrutura";

    public static final String TAG_RESULTADOS = "resultados";

    public static final String TAG_RESULTADO = "resultado";

    /**
     * Used both as the XML section listing materials and as the Registro key for a comma-separated
     * composite material list read from a single-sheet spreadsheet.
     */
    public static final String TAG_MATERIAIS = "materiais";

    public static final String TAG_EXAMES = "exames";

    public static final String TAG_REQUISICOES = "requisicoes";

    public static final String TAG_OBSERVACAO = "observacao";

    public static final String TAG_VALOR_REFERENCIA = "valorReferencia";

    public static final String TAG_RECIPIENTES = "recipientes";

    /*
     * Tags de atributos.
     */

    public static final String ATRIBUTO_CODIGO = "codigo";

    /**
     * These description constants all hold the same text, so any of them reads or writes the same
     * Registro key or XML tag.
     */
    public static final String ATRIBUTO_DESCRICAO_EXAME = "descricao";

    public static final String ATRIBUTO_EXAME_METODO = "metodo";

    public static final String ATRIBUTO_DESCRICAO_LINHA = "descricao";

    public static final String ATRIBUTO_DESCRICAO_AMOSTRA = "descricao";

    public static final String ATRIBUTO_DATA_RESULTADO = "dataResultado";

    public static final String ATRIBUTO_ID_APOIO = "idApoio";

    public static final String ATRIBUTO_ID_AMOSTRA = "idAmostra";

    public static final String ATRIBUTO_ID_EXAME = "idExame";

    public static final String ATRIBUTO_ID_LIS = "idLis";

    public static final String ATRIBUTO_COD_BARRAS = "codBarras";

    public static final String ATRIBUTO_ID = "id";

    public static final String ATRIBUTO_DATA_NASCIMENTO = "dataNasc";

    public static final String ATRIBUTO_DESCRICAO = "descricao";

    public static final String ATRIBUTO_VERSAO = "versao";

    public static final String ATRIBUTO_NOME = "nome";

    public static final String ATRIBUTO_SEXO = "sexo";

    public static final String ATRIBUTO_RESULTADO = "resultado";

    public static final String ATRIBUTO_COMPLEMENTAR = "complementar";

    public static final String ATRIBUTO_DATA_ULT_ALTERACAO = "dataUltAlteracao";

    /**
     * Attribute on exam elements of the XML file that names the exam's material. It is also the
     * key into the materials parsed from the same file.
     */
    private static final String ATRIBUTO_ID_MATERIAL = "idMaterial";





    /**
     * Chooses the input type by the last three characters of the file name, parses it into
     * examesNovos, and then writes to the database through one shared Statement. The returned map
     * holds stored exams that are missing from a three-sheet spreadsheet. It is filled only on
     * that path, and the XML and composite-material paths return it empty.
     */
    public static Map<String, Registro> importarExamesAtitude(JFileChooser chooser, int codigoLabExterno, JProgressBar progress) throws IOException {
        // Keyed by getCodExame, code and material joined by "|". A later row with the same key
        // replaces an earlier one.
        Map<String, Registro> examesNovos = new HashMap<String, Registro>();
        Map<String, Registro> examesExcluidos = new HashMap<String, Registro>();

        File file = new File(chooser.getSelectedFile().getPath());

        List<List<Object>> materiaisSheet = null;
        boolean arquivoResultado = false;
        // The comparison ignores case, so "dados.XML" also takes the XML path.
        if (file.getName().substring(file.getName().length() - 3).equalsIgnoreCase("xml")) {            
            // parseXml returns null when the file cannot be parsed or the version differs.
            // examesNovos then stays empty and the database block below is skipped.
            Map<String, Registro> examesXml = parseXml(chooser, codigoLabExterno);
            if (examesXml != null) {
                examesNovos.putAll(examesXml);
            }
            // Selects the merge rules used for XML input further down. These rules differ from the
            // spreadsheet rules in how the reference value and deletions are handled.
            arquivoResultado = true;
        } else if (Excel.getNumeroDePlanilhas(file) ==3) {                        
            materiaisSheet = Excel.ler(file, TAG_PLANILHA_MATERIAIS);
            List<List<Object>> examesSheet = Excel.ler(file, TAG_PLANILHA_EXAMES);
            List<List<Object>> linhasResultadoSheet = Excel.ler(file, TAG_PLANILHA_LINHAS_DE_RESULTADO);

            // Data is read only if all three sheets have at least one row. Row 0 of each sheet is
            // a header and is removed next.
            if(!materiaisSheet.isEmpty() &&
                !examesSheet.isEmpty() &&
                 !linhasResultadoSheet.isEmpty()){

                examesSheet.remove(0);
                materiaisSheet.remove(0);
                linhasResultadoSheet.remove(0);

                // Built first so that each exam row below can look up its material description and
                // its result lines by key.
                Map<String, Registro> materiais = getMateriais(materiaisSheet);
                Map<String, List<Registro>> linhasResultado = getLinhasResultado(linhasResultadoSheet);

                for (List<Object> list : examesSheet) {
                    Registro exame = new Registro();
                    // Rows with a single cell are skipped without building an exam.
                    if (list.size() == 1) {
                        continue;
                    }
                    if (list.size() == 4) {
                        list.add(4, "");
                    }
                    String id = "";
                    // getCelula returns null when the cell is not a String, for example a code
                    // read as a number.
                    String codExameApoio = getCelula(list.get(COL_EXAME_CODIGO), String.class);
                    // Cells may come back as numbers, such as 3.0; getCelulaInt truncates them, so
                    // material 3.0 becomes 3 and the lookup key becomes "CODE|3".
                    int codMaterialApoio = getCelulaInt(list.get(COL_ID_MATERIAL));
                    // An exam takes its id from the idExame of its first result line. Exams with
                    // no result lines under code|material are skipped by the empty-id check below.
                    if (linhasResultado.get(getCodExame(codExameApoio, String.valueOf(codMaterialApoio))) != null &&
                            linhasResultado.get(getCodExame(codExameApoio, String.valueOf(codMaterialApoio))).size() > 0) {
                        id = linhasResultado.get(getCodExame(codExameApoio, String.valueOf(codMaterialApoio))).get(0).getString(ATRIBUTO_ID_EXAME);
                    }
                    if (Funcoes.textoVazio(id)) {
                        continue;
                    }
                    exame.setValor(ATRIBUTO_CODIGO, getCelula(list.get(COL_EXAME_CODIGO), String.class));
                    exame.setValor(ATRIBUTO_ID, id);
                    exame.setValor(ATRIBUTO_DESCRICAO, getCelula(list.get(COL_EXAME_DESRICAO), String.class));
                    exame.setValor(TAG_MATERIAL, codMaterialApoio);
                    exame.setValor(TAG_DATA_ALTERACAO, getCelula(list.get(COL_EXAME_DATA_ULTIMA_ALTERACAO_EXAME), String.class));
                    exame.setValor(ATRIBUTO_EXAME_METODO, getCelula(list.get(COL_EXAME_METODO), String.class));
                    // Every material id used by an exam must exist in the Material sheet.
                    // Otherwise get returns null and the chained call throws, and this code does
                    // not catch it.
                    exame.setValor(TAG_MATERIAL_DESCRICAO, materiais.get(String.valueOf(getCelulaInt(list.get(COL_ID_MATERIAL)))).getString(TAG_MATERIAL_DESCRICAO));
                    exame.setValor(TAG_MATERIAL_COMPOSTO, materiais.get(String.valueOf(getCelulaInt(list.get(COL_ID_MATERIAL)))).getString(TAG_MATERIAL_COMPOSTO));
                    // This runs before TAG_LINHAS_RESULTADO and TAG_DADOS_ADICIONAIS are set on
                    // the exam. The XML stored here therefore takes its result lines from the map
                    // and contains no additional data.
                    exame.setValor(TAG_XML, getXml(exame, materiais, linhasResultado));
                    exame.setValor(TAG_LINHAS_RESULTADO, linhasResultado.get(getCodExame(exame)));
                    // Pre-typed lines (preDigitado "S") become the additional data list. Each
                    // entry starts selected unless its line carries "false".
                    exame.setValor(TAG_DADOS_ADICIONAIS, getDadosAdicionais(linhasResultado.get(getCodExame(exame))));
                    examesNovos.put(getCodExame(exame.getString(ATRIBUTO_CODIGO), String.valueOf(codMaterialApoio)), exame);
                }

            }
            
        } else  {            
            // A workbook that is neither XML nor three sheets is read from its first sheet only
            // and handled by the composite-material branch below.
            materiaisSheet = Excel.ler(file, 0);
        }


        // The same Statement is used for every delete, insert and update below. The whole batch is
        // then closed by Conexao.arquivaSQL, or by Conexao.anulaSQL when any exception is thrown.
        Statement st = Conexao.getStatement();
        // The import branch needs at least one parsed exam. Otherwise the composite-material
        // branch is tried.
        if (st != null && examesNovos.size() > 0) {
            try {
                // Related exams are rows of examematcoletalabexterno with non-empty XML, keyed by
                // the code and material found in that XML.
                Map<String, Registro> examesAntigosRelac = getExamesRelacionados(codigoLabExterno);
                // Previously imported exams from examesatitude, keyed by the ati_codexame and
                // ati_codmaterial columns.
                Map<String, Registro> examesAntigos = loadExamesAtitude(st, codigoLabExterno);
                if(arquivoResultado){

                    //atualizar exames = novos, antigos e analisar excessões                    
                    for (String key : examesNovos.keySet()) {
                        if(!Funcoes.isNumeric(examesNovos.get(key).getString(TAG_MATERIAL)) && examesAntigos.containsKey(examesNovos.get(key).getString(ATRIBUTO_CODIGO))){
                            examesNovos.get(key).setValor(TAG_MATERIAL, examesAntigos.get(examesNovos.get(key).getString(ATRIBUTO_CODIGO)).getInt(TAG_MATERIAL));
                        }
                        // The XML path deletes each incoming exam on its own, by code and
                        // material, before reinserting it. Exams that are stored but absent from
                        // the file are left untouched. The constant 7 matches the one passed to
                        // every insert, update and delete in this class.
                        IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 7, examesNovos.get(key).getString(ATRIBUTO_CODIGO),examesNovos.get(key).getString(TAG_MATERIAL));
                    }

                    // Progress is reset to count the exams inserted, because inserirExamesAtitude
                    // adds one per exam, including skipped ones.
                    if (progress != null) {
                        progress.setMaximum(examesNovos.size());
                        progress.setValue(0);
                    }

                    // Copies the stored composite material list onto the new exam with the same
                    // key before insertion, so the list is written into the new XML.
                    for (String key : examesAntigos.keySet()) {
                        if(examesNovos.containsKey(key)){//aproveita a lista de materiais.
                            examesNovos.get(key).setValor(TAG_MATERIAIS, examesAntigos.get(key).getValor(TAG_MATERIAIS));
                        }
                    }

                    inserirExamesAtitude(examesNovos, st, codigoLabExterno, progress);

                    // Only new exams that already have a related row are re-saved. A Set is used
                    // because the loop adds each new exam at most once per key.
                    Set<Registro> examesNovosRel = new HashSet<Registro>();
                    for (String key : examesAntigosRelac.keySet()) {
                        if (examesNovos.containsKey(key)) {
                            examesNovosRel.add(examesNovos.get(key));
                        }
                    }

                    if (progress != null) {
                        progress.setMaximum(examesNovosRel.size());
                        progress.setValue(0);
                    }

                    for (Registro ex : examesNovosRel) {
                        if (progress != null) {
                            progress.setValue(progress.getValue() + 1);
                        }
                        Registro exAntigo = examesAntigosRelac.get(getCodExame(ex.getString(ATRIBUTO_CODIGO), ex.getString(TAG_MATERIAL)));
                        // The link ids come from the old related row; they are not in the imported
                        // data.
                        ex.setValor(TAG_EXAME_EVTEVEX, exAntigo.getString(TAG_EXAME_EVTEVEX));
                        ex.setValor(TAG_MATERIAL_EVTEVEX, exAntigo.getString(TAG_MATERIAL_EVTEVEX));
                        ex.setValor(TAG_MATERIAIS, exAntigo.getString(TAG_MATERIAIS));
                        ex.setValor(TAG_RECIPIENTES, exAntigo.getString(TAG_RECIPIENTES));        
                        // Restores the old material when the material link is empty or non-numeric
                        // and the old row has one. Integer.parseInt below needs that link to be
                        // numeric.
                        if ((Funcoes.textoVazio(ex.getString(TAG_MATERIAL_EVTEVEX)) || !Funcoes.isNumeric(ex.getString(TAG_MATERIAL_EVTEVEX))) && !Funcoes.textoVazio(exAntigo.getString(TAG_MATERIAL_EVTEVEX))) {
                            ex.setValor(TAG_MATERIAL, exAntigo.getInt(TAG_MATERIAL));
                        }
                        // For XML input the old reference value is kept only when the file gives
                        // none. The spreadsheet path below always takes the old value.
                        if(Funcoes.textoVazio(ex.getString(TAG_VALOR_REFERENCIA)) && !Funcoes.textoVazio(exAntigo.getString(TAG_VALOR_REFERENCIA))){
                            ex.setValor(TAG_VALOR_REFERENCIA, exAntigo.getString(TAG_VALOR_REFERENCIA));
                        }
                        ex.setValor(TAG_POSSUI_CURVA, exAntigo.getString(TAG_POSSUI_CURVA));            
                        // Must run after the new additional data exists on ex, so that entries the
                        // user had deselected stay deselected.
                        trataDadosAdicionais(ex,exAntigo);
                        // The XML comes from getXml(Registro), which rebuilds the material and
                        // result-line maps from ex's own fields.
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getString(TAG_EXAME_EVTEVEX), Integer.parseInt(ex.getString(TAG_MATERIAL_EVTEVEX)), getXml(ex));
                    }
                }else{
                    //exclui todos os exames do laboratório
                    IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 7);

                    if (progress != null) {
                        progress.setMaximum(examesNovos.size());
                        progress.setValue(0);
                    }
                    Set<Registro> examesNovosRel = new HashSet<Registro>();                
                    for (String key : examesAntigos.keySet()) {
                        if(examesNovos.containsKey(key)){//aproveita a lista de materiais.
                            examesNovos.get(key).setValor(TAG_MATERIAIS, examesAntigos.get(key).getValor(TAG_MATERIAIS));
                        }
                    }
                     inserirExamesAtitude(examesNovos, st, codigoLabExterno, progress);

                    for (String key : examesAntigosRelac.keySet()) {
                        if (examesNovos.containsKey(key)) {
                            examesNovosRel.add(examesNovos.get(key));
                        }
                    }
                    if (progress != null) {
                        progress.setMaximum(examesNovosRel.size());
                        progress.setValue(0);
                    }
                    for (Registro ex : examesNovosRel) {
                        if (progress != null) {
                            progress.setValue(progress.getValue() + 1);
                        }
                        Registro exAntigo = examesAntigosRelac.get(getCodExame(ex.getString(ATRIBUTO_CODIGO), ex.getString(TAG_MATERIAL)));
                        ex.setValor(TAG_EXAME_EVTEVEX, exAntigo.getString(TAG_EXAME_EVTEVEX));
                        ex.setValor(TAG_MATERIAL_EVTEVEX, exAntigo.getString(TAG_MATERIAL_EVTEVEX));
                        // On the spreadsheet path the reference value, curve flag, material list
                        // and containers are always taken from the old related row, overriding the
                        // imported values.
                        ex.setValor(TAG_VALOR_REFERENCIA, exAntigo.getString(TAG_VALOR_REFERENCIA));
                        ex.setValor(TAG_POSSUI_CURVA, exAntigo.getString(TAG_POSSUI_CURVA));
                        ex.setValor(TAG_MATERIAIS, exAntigo.getString(TAG_MATERIAIS));
                        ex.setValor(TAG_RECIPIENTES, exAntigo.getString(TAG_RECIPIENTES));
                        trataDadosAdicionais(ex,exAntigo);

                        // Single quotes are removed from the XML before it is saved.
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getString(TAG_EXAME_EVTEVEX), Integer.parseInt(ex.getString(TAG_MATERIAL_EVTEVEX)), getXml(ex).replace("\'", ""));
                    }
                    // Exams stored before but absent from the new spreadsheet are returned to the
                    // caller. Their related rows are saved again with null XML.
                    Set<Registro> examesExcluidosRel = new HashSet<Registro>();
                    for (String key : examesAntigos.keySet()) {
                        if (!examesNovos.containsKey(key)) {
                            examesExcluidos.put(key, examesAntigos.get(key));

                            if (examesAntigosRelac.containsKey(key)) {
                                examesExcluidosRel.add(examesAntigosRelac.get(key));
                            }
                        }
                    }
                    for (Registro ex : examesExcluidosRel) {
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getString(TAG_EXAME_EVTEVEX), Integer.parseInt(ex.getString(TAG_MATERIAL_EVTEVEX)), null);
                    }                    
                }
                // Reached only if every statement above succeeded. An exception at any step skips
                // it and goes to the catch block.
                Conexao.arquivaSQL();    
            } catch (Exception e) {
                // Conexao.anulaSQL may itself throw SQLException. In that case only the original
                // exception's stack trace is printed, and the message is still shown below.
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e2) {
                    e.printStackTrace();
                }
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoAtitude: 293");
            }
        } else if (st != null && materiaisSheet != null) {
            try {
                Map<String, Registro> examesRelac = getExamesRelacionados(codigoLabExterno);
                Map<String, Registro> exames = loadExamesAtitude(st, codigoLabExterno);
                // Drops the header row of the single sheet.
                materiaisSheet.remove(0);
                for (List<Object> list : materiaisSheet) {
                    // Only rows whose list has a comma are handled. For example "2,5" splits into
                    // two entries and is processed, while "2" is ignored.
                    String[] materiais = String.valueOf(list.get(1)).split(",");
                    if (materiais.length > 1) { //Material composto.
                        String exa = String.valueOf(list.get(0));
                        // getExame(int, String) returns null unless exactly one stored exam has
                        // this code, so codes stored under several materials are skipped.
                        Registro exame = getExame(codigoLabExterno, exa);
                        if (exame == null)
                            continue;
                        // The material comes from the stored exam's XML, so the key built from it
                        // matches the one used by getExamesRelacionados.
                        String material = String.valueOf(exame.getValor(TAG_MATERIAL));
                        exames.get(getCodExame(exa, material));
                        // Stores the raw comma list, which getXml then writes under TAG_MATERIAIS.
                        exame.setValor(TAG_MATERIAIS,list.get(1));

                        // If the exam also has a related row, that row's XML is refreshed with the
                        // new material list.
                        if (examesRelac.containsKey(getCodExame(exa, material))) {//se for relacionado, atualizar o elemento tbem.
                            Registro e = examesRelac.get(getCodExame(exa, material));
                            e.setValor(TAG_MATERIAIS, list.get(1));
                            IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, e.getString(TAG_EXAME_EVTEVEX), Integer.parseInt(e.getString(TAG_MATERIAL_EVTEVEX)), getXml(e));
                        }
                        // The stored examesatitude row is rewritten in place; nothing is deleted
                        // or inserted on this path.
                        IntegracaoLabExternoUtil.updateExame(st, Variaveis.filialPadrao, codigoLabExterno, 7, exame.getValor(ATRIBUTO_CODIGO),
                            exame.getValor(TAG_MATERIAL), exame.getValor(ATRIBUTO_DESCRICAO), exame.getValor(TAG_MATERIAL_DESCRICAO), getXml(exame));
                    }
                }
                Conexao.arquivaSQL();
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e2) {
                    e.printStackTrace();
                }
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoAtitude: 336");
            }
        }
        return examesExcluidos;
    }

    /**
     * Merges additional data from an old record into a new one. Every code marked "false" in the
     * old list is marked "false" in the new list, and other flags keep the new value. When the new
     * record has no list, the old list is reused as is. When the old record has none, nothing
     * changes.
     */
    private static void trataDadosAdicionais(Registro ex,Registro exAntigo) {
        List<Registro> dadosAdAnt = exAntigo.getValor(TAG_DADOS_ADICIONAIS,List.class);//Dados Adicionais do XML Antigo.

        List<Registro> dadosAdNew = ex.getValor(TAG_DADOS_ADICIONAIS,List.class);

        if(ex.getString("codigo").equals("17OH"))
            System.out.println("");

        if(dadosAdAnt != null && dadosAdNew != null){
            for(Registro r : dadosAdAnt){
                // Only deselections are copied. A code selected in the old list but "false" in the
                // new list stays "false".
                if(r.getString(TAG_SELECIONADO).equals("false")){
                    for(Registro rNew : dadosAdNew){
                        if(rNew.getString(ATRIBUTO_CODIGO).equals(r.getString(ATRIBUTO_CODIGO))){
                            rNew.setValor(TAG_SELECIONADO,"false");
                        }
                    }
                }
            }
        }else if(dadosAdAnt != null && dadosAdNew == null){
            ex.setValor(TAG_DADOS_ADICIONAIS,dadosAdAnt);
        }
    }

    /**
     * Groups result-line rows by the key of the exam they belong to. For example, rows for exam
     * "GLI" with material cell 3.0 all go into the list under "GLI|3", in sheet order.
     */
    private static Map<String, List<Registro>> getLinhasResultado(List<List<Object>> linhasResultadoSheet) {
        Map<String, List<Registro>> linhasResultado = new HashMap<String, List<Registro>>();
        for (List<Object> list : linhasResultadoSheet) {
            // Pads optional columns so the fixed COL_LINHA_* indexes line up. Both checks can
            // apply to the same row; a 9-cell row ends with 11 cells.
            if (list.size() == 9) { //Completa a coluna ausente
                list.add(4, "");
            }
            if (list.size() < 11) { //Completa a coluna ausente
                list.add(6, "");
            }
            Registro linha = new Registro();
            // idExame is stored as an int. importarExamesAtitude reads it from the first line of a
            // group as the exam's id.
            linha.setValor(ATRIBUTO_ID_EXAME, getCelulaInt(list.get(COL_LINHA_ID_EXAME)));
            linha.setValor(TAG_ID_LINHA_RESULTADO, getCelulaInt(list.get(COL_LINHA_ID_LINHA_RESULTADO)));
            linha.setValor(TAG_EXAME, getCelula(list.get(COL_LINHA_EXAME), String.class));
            linha.setValor(ATRIBUTO_CODIGO, getCelula(list.get(COL_LINHA_MNEMONICO), String.class));
            linha.setValor(ATRIBUTO_DESCRICAO, getCelula(list.get(COL_LINHA_DESCRICAO_LINHA), String.class));
            linha.setValor(TAG_MATERIAL, getCelulaInt(list.get(COL_LINHA_ID_MATERIAL)));
            linha.setValor(TAG_UNIDADE, getCelula(list.get(COL_LINHA_UNIDADE), String.class));
            linha.setValor(TAG_CASAS_DECIMAIS, getCelulaInt(list.get(COL_LINHA_CASAS_DECIMAIS)));
            linha.setValor(TAG_PRE_DIGITADO, getCelula(list.get(COL_LINHA_PRE_DIGITADO), String.class));
            linha.setValor(TAG_RESULTADO_COMPLEMENTAR, getCelula(list.get(COL_LINHA_RESULTADO_COMPLEMENTAR), String.class));
            linha.setValor(TAG_DATA_ALTERACAO, getCelula(list.get(COL_LINHA_DATA_ULTIMA_ALTERACAO_LINHA), String.class));

            // The key uses the truncated integer material, matching the key built from the Exame
            // sheet.
            String codExame = getCodExame(getCelula(list.get(COL_LINHA_EXAME), String.class), String.valueOf(getCelulaInt(list.get(COL_LINHA_ID_MATERIAL))));
            if (linhasResultado.containsKey(codExame)) {
                linhasResultado.get(codExame).add(linha);
            } else {
                List<Registro> linhas = new ArrayList<Registro>();
                linhas.add(linha);
                linhasResultado.put(codExame, linhas);
            }
        }
        return linhasResultado;
    }

    /**
     * Builds the map key shared by the whole class. ("TSH", "12") gives "TSH|12", and a null part
     * shows up as "null".
     */
    private static String getCodExame(String mnemonicoExame, String codigoMaterial) {
        return String.format("%s|%s", mnemonicoExame, codigoMaterial);
    }

    /**
     * Reads the code and material from the Registro, so it gives the same key as the two-argument
     * form for the same values.
     */
    public static String getCodExame(Registro exame) {
        return getCodExame(exame.getString(ATRIBUTO_CODIGO), exame.getString(TAG_MATERIAL));
    }

    /**
     * Keys each material by the integer value of its code cell ("5.0" becomes "5"), so exam rows
     * can find it through their own truncated material id. ATRIBUTO_CODIGO is null when the code
     * cell is numeric, because getCelula only accepts a String.
     */
    private static Map<String, Registro> getMateriais(List<List<Object>> materiaisSheet) {
        Map<String, Registro> materiais = new HashMap<String, Registro>();
        for (List<Object> list : materiaisSheet) {
            Registro material = new Registro();
            material.setValor(ATRIBUTO_CODIGO, getCelula(list.get(COL_MAT_CODIGO_MATERIAL), String.class));
            material.setValor(TAG_MATERIAL_DESCRICAO, getCelula(list.get(COL_MAT_DESRICAO_MATERIAL), String.class));
            material.setValor(TAG_DATA_ALTERACAO, getCelula(list.get(COL_MAT_DATA_ULTIMA_ALTERACAO_MATERIAL), String.class));
            material.setValor(TAG_MATERIAL_COMPOSTO, getCelula(list.get(COL_MAT_COMPOSTO), String.class));

            materiais.put(String.valueOf(getCelulaInt(list.get(COL_MAT_CODIGO_MATERIAL))), material);
        }
        return materiais;
    }

    /**
     * Writes an exam as atitude/exame XML with its fields, its result lines looked up by
     * code|material, and, when present, the materials, containers, reference value, additional
     * data and curve flag. The exam's material must be a key of materiais. If the builder fails,
     * the error is shown and whatever XML was built so far is returned.
     */
    public static String getXml(Registro exame, Map<String, Registro> materiais, Map<String, List<Registro>> linhasResultado) {
        XMLStringBuilder xml = new XMLStringBuilder();

        try {
            xml.abrir(TAG_ATITUDE);
            xml.abrir(TAG_EXAME);
            xml.escrever(ATRIBUTO_CODIGO, exame.getString(ATRIBUTO_CODIGO));
            xml.escrever(ATRIBUTO_DESCRICAO, exame.getString(ATRIBUTO_DESCRICAO));
            xml.escrever(ATRIBUTO_ID, exame.getString(ATRIBUTO_ID));
            xml.escrever(TAG_MATERIAL, exame.getString(TAG_MATERIAL));
            xml.escrever(TAG_DATA_ALTERACAO, exame.getString(TAG_DATA_ALTERACAO));
            xml.escrever(TAG_MATERIAL_DESCRICAO, materiais.get(exame.getString(TAG_MATERIAL)).getString(TAG_MATERIAL_DESCRICAO));
            xml.escrever(TAG_MATERIAL_COMPOSTO, materiais.get(exame.getString(TAG_MATERIAL)).getString(TAG_MATERIAL_COMPOSTO));
            // Optional fields are written only when present, so records without them keep no empty
            // tag.
            if (exame.getString(TAG_MATERIAIS) != null) {
                xml.escrever(TAG_MATERIAIS, exame.getString(TAG_MATERIAIS));
            }
            if (exame.getString(TAG_RECIPIENTES) != null) {
                xml.escrever(TAG_RECIPIENTES, exame.getString(TAG_RECIPIENTES));
            }
            if (linhasResultado.get(getCodExame(exame)) != null &&
                    linhasResultado.get(getCodExame(exame)).size() > 0) {
                xml.abrir(TAG_LINHAS_RESULTADO);
                for (Registro l : linhasResultado.get(getCodExame(exame))) {  //append de linhas de resultado
                    xml.abrir(TAG_LINHA_RESULTADO);

                    // Each key stored on the line Registro becomes its own child tag. Fields added
                    // to a line therefore appear in the XML without changes here.
                    for (String key : l.getKeySet()) {
                        xml.escrever(key, l.getString(key));
                    }
                    xml.fechar(TAG_LINHA_RESULTADO);
                }
                xml.fechar(TAG_LINHAS_RESULTADO);
            }
            if (exame.getValor(TAG_VALOR_REFERENCIA) != null) {
                xml.escrever(TAG_VALOR_REFERENCIA, exame.getString(TAG_VALOR_REFERENCIA));
            }
            // Written only when the list has entries. Each dado keeps its selecionado flag so the
            // choice survives the round trip through getExame.
            List<Registro> dados = exame.getValor(TAG_DADOS_ADICIONAIS, List.class);
            if (dados != null && dados.size() > 0) {
                xml.abrir(TAG_DADOS_ADICIONAIS);
                for (Registro registro : dados) { //append de dados adicionais
                    xml.abrir(TAG_DADO);
                    xml.escrever(ATRIBUTO_CODIGO, registro.getString(ATRIBUTO_CODIGO));
                    xml.escrever(ATRIBUTO_DESCRICAO, registro.getString(ATRIBUTO_DESCRICAO));
                    xml.escrever(TAG_UNIDADE, registro.getString(TAG_UNIDADE));
                    xml.escrever(TAG_SELECIONADO, registro.getString(TAG_SELECIONADO));
                    xml.fechar(TAG_DADO);
                }
                xml.fechar(TAG_DADOS_ADICIONAIS);
            }
            if (exame.getValor(TAG_POSSUI_CURVA) != null) {
                xml.escrever(TAG_POSSUI_CURVA, exame.getString(TAG_POSSUI_CURVA));
            }
            xml.fechar(TAG_EXAME);
            xml.fechar(TAG_ATITUDE);
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoAtitude: 406");
        }
        return xml.getXML();
    }

    /**
     * Re-serialises an exam that carries its own material and result lines, as records from
     * getExame do. It builds one-entry maps from the exam's fields so the three-argument getXml
     * can look them up. If TAG_LINHAS_RESULTADO is absent, the null list leaves the result-line
     * section out.
     */
    public static String getXml(Registro exame) {
        Map<String, Registro> materiais = new HashMap<String, Registro>();
        Registro material = new Registro();
        material.setValor(ATRIBUTO_CODIGO, exame.getString(TAG_MATERIAL));
        material.setValor(TAG_MATERIAL_DESCRICAO, exame.getString(TAG_MATERIAL_DESCRICAO));
        material.setValor(TAG_DATA_ALTERACAO, exame.getString(TAG_DATA_ALTERACAO));
        material.setValor(TAG_MATERIAL_COMPOSTO, exame.getString(TAG_MATERIAL_COMPOSTO));

        materiais.put(exame.getString(TAG_MATERIAL), material);
        Map<String, List<Registro>> linhasRes = new HashMap<String, List<Registro>>();
        linhasRes.put(getCodExame(exame.getString(ATRIBUTO_CODIGO), exame.getString(TAG_MATERIAL)), exame.getValor(TAG_LINHAS_RESULTADO, List.class));
        return getXml(exame, materiais, linhasRes);
    }

    /**
     * Returns the cell only when it already has the requested type, without converting it. A
     * Double cell asked for as String gives null.
     */
    private static <T> T getCelula(Object campo, Class<T> tipo) {
        T ret = null;
        if (tipo.isInstance(campo)) {
            ret = tipo.cast(campo);
        }
        return ret;
    }

    /**
     * Parses the cell's text as a double and truncates it: "12.0" gives 12 and "2.9" gives 2. Text
     * that is not a number throws NumberFormatException.
     */
    private static int getCelulaInt(Object campo) {
        return new Double(Double.parseDouble(campo.toString())).intValue();
    }

    /**
     * Inserts one examesatitude row per exam. Exams with an empty code or material are skipped,
     * but progress still advances for them. Descriptions go through StringUtil.textoDB, and single
     * quotes are removed from the XML.
     */
    private static void inserirExamesAtitude(Map<String, Registro> examesNovos, Statement st, int codigoLabExterno, JProgressBar progress) throws SalvaDadosException, SQLException {
        for (Registro ex : examesNovos.values()) {
            if (progress != null) {
                progress.setValue(progress.getValue() + 1);
            }
            if(Funcoes.textoVazio(ex.getString(ATRIBUTO_CODIGO)) || Funcoes.textoVazio(ex.getString(TAG_MATERIAL)))
                continue;
            IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 7, ex.getString(ATRIBUTO_CODIGO),
                    ex.getString(TAG_MATERIAL), StringUtil.textoDB(ex.getString(ATRIBUTO_DESCRICAO)), StringUtil.textoDB(ex.getString(TAG_MATERIAL_DESCRICAO)), getXml(ex).replace("\'", ""));
        }
    }

    /**
     * Loads the related exams of this lab and branch that have non-empty XML, keyed by
     * code|material from that XML. It uses its own Statement from Conexao. On SQLException, or
     * when no Statement is available, an empty map is returned.
     */
    private static Map<String, Registro> getExamesRelacionados(int codigoLabExterno) {
        String SQL = "";

        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
                bui.append("from examematcoletalabexterno a \n");
                // The where clause filters on b.fil_codigo, so rows with no matching labexterno
                // are excluded even though this is a left join.
                bui.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
                bui.append("where \n");
                bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("  a.lae_codigo = ").append(codigoLabExterno).append(" and \n");
                bui.append("  a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");

                return getExames(Conexao.executeQuery(st, SQL + bui.toString()));
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ParserImportacaoAtitude: 401");
            }
        }
        return new HashMap<String, Registro>();
    }

    // Duplica aspas simples para uso em literal SQL.
    private static String escapaSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Finds the stored exam with this code and material, quoting both values with escapaSql. It
     * returns only the first row, parsed from ati_xml and without link ids, or null when there is
     * no row or a database error occurs. parseExames uses it to accept only exams that are already
     * stored.
     */
    private static Registro getExame(int codigoLabExterno, String exame, String idMaterial) {
        String SQL = "";

        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append(" fil_codigo, lae_codigo, ati_codexame, ati_codmaterial, ati_descricaoexame, ati_descricaomaterial, ati_xml ");
                bui.append(" from examesatitude ");
                bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                bui.append(" and lae_codigo = ").append(codigoLabExterno);
                bui.append(" and ati_codexame = ").append("\'").append(escapaSql(exame)).append("\' ");
                bui.append(" and ati_codmaterial = ").append("\'").append(escapaSql(idMaterial)).append("\' ");

                ResultSet rs = Conexao.executeQuery(st, bui.toString());
                if (!rs.next()) {
                    return null;
                }
                return getExame(rs.getString("ati_xml"), null, null);

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoAtitude: 498");
            }
        }
        return null;
    }

    /**
     * Finds the stored exam for a code whatever its material, and returns it only when exactly one
     * row matches. Two rows, such as one code under two materials, give null. Database errors are
     * shown and also give null.
     */
    private static Registro getExame(int codigoLabExterno, String exame) {
        String SQL = "";

        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append(" fil_codigo, lae_codigo, ati_codexame, ati_codmaterial, ati_descricaoexame, ati_descricaomaterial, ati_xml ");
                bui.append(" from examesatitude ");
                bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                bui.append(" and lae_codigo = ").append(codigoLabExterno);
                bui.append(" and ati_codexame = ").append("\'").append(escapaSql(exame)).append("\' ");

                ResultSet rs = Conexao.executeQuery(st, bui.toString());
                int reg = 0;
                // Counting moves the cursor to the end. beforeFirst rewinds it, which needs a
                // scrollable ResultSet; otherwise the SQLException is caught below and null is
                // returned.
                while(rs.next())
                    reg++;
                rs.beforeFirst();//volta para não capturar um registro a menos

                if (!rs.next() || reg != 1) {
                    return null;
                }
                return getExame(rs.getString("ati_xml"), null, null);

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoAtitude: 498");
            }
        }
        return null;
    }

    /**
     * Turns every row into a Registro keyed by code|material. rs.first() needs a scrollable
     * ResultSet, and an empty result gives an empty map. Rows with the same key overwrite each
     * other, and the last one wins.
     */
    private static Map<String, Registro> getExames(ResultSet rs) throws SQLException {
        Map<String, Registro> list = new HashMap<String, Registro>();
        if (rs.first()) {
            do {
                Registro ex = getExame(rs);
                list.put(getCodExame(ex.getString(ATRIBUTO_CODIGO), ex.getString(TAG_MATERIAL)), ex);
            } while (rs.next());
        }
        return list;
    }

    /**
     * Reads the columns selected by getExamesRelacionados: the stored XML and the two link ids.
     */
    public static Registro getExame(ResultSet rs) throws SQLException {
        return getExame(rs.getString("ele_xmllabexterno"), rs.getString("exa_codigo"), rs.getString("mco_codigo"));
    }

    /**
     * Rebuilds an exam from stored XML by extracting tag contents with StringUtil. Result lines,
     * additional data, curve flag and reference value are read only when the XML contains both
     * linhasResultado and linhaResultado, so an exam without lines comes back without them. The
     * material tag must hold an integer, otherwise Integer.parseInt throws.
     */
    public static Registro getExame(String xml, String exameEvtevex, String materialEvtevex) {
        Registro exame = new Registro();

        if (!Funcoes.textoVazio(exameEvtevex) && !Funcoes.textoVazio(materialEvtevex)) {
            exame.setValor(TAG_EXAME_EVTEVEX, exameEvtevex);
            exame.setValor(TAG_MATERIAL_EVTEVEX, materialEvtevex);
        }

        // XML without a non-empty atitude element gives a Registro that holds only the link ids,
        // if any.
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_ATITUDE))) {
            String xmlExame = StringUtil.getValor(xml, TAG_ATITUDE);
            exame.setValor(ATRIBUTO_CODIGO, StringUtil.getValor(xmlExame, ATRIBUTO_CODIGO));
            exame.setValor(ATRIBUTO_ID, StringUtil.getValor(xmlExame, ATRIBUTO_ID));
            exame.setValor(ATRIBUTO_DESCRICAO, StringUtil.getValor(xmlExame, ATRIBUTO_DESCRICAO));
            exame.setValor(TAG_MATERIAL, Integer.parseInt(StringUtil.getValor(xmlExame, TAG_MATERIAL)));
            exame.setValor(TAG_DATA_ALTERACAO, StringUtil.getValor(xmlExame, TAG_DATA_ALTERACAO));
            exame.setValor(TAG_MATERIAL_DESCRICAO, StringUtil.getValor(xmlExame, TAG_MATERIAL_DESCRICAO));
            exame.setValor(TAG_MATERIAL_COMPOSTO, StringUtil.getValor(xmlExame, TAG_MATERIAL_COMPOSTO));
            exame.setValor(TAG_MATERIAIS, StringUtil.getValor(xmlExame, TAG_MATERIAIS));
            exame.setValor(TAG_RECIPIENTES, StringUtil.getValor(xmlExame, TAG_RECIPIENTES));


            if(!Funcoes.textoVazio(StringUtil.getValor(xml,TAG_LINHAS_RESULTADO)) &&
                    !Funcoes.textoVazio(StringUtil.getValor(xml,TAG_LINHA_RESULTADO))){
                // Result lines are taken from the whole document, not only from the exame element.
                String linhas[] = StringUtil.getValores(xml, TAG_LINHA_RESULTADO);

                List<Registro> dadosAd = new ArrayList<Registro>();
                List<Registro> linhasResultado = new ArrayList<Registro>();
                for(String l : linhas){
                     Registro linha = new Registro();
                     linha.setValor(TAG_ID_LINHA_RESULTADO, StringUtil.getValor(l, TAG_ID_LINHA_RESULTADO));
                     linha.setValor(ATRIBUTO_ID, StringUtil.getValor(l, TAG_ID_LINHA_RESULTADO));
                     linha.setValor(TAG_EXAME, StringUtil.getValor(l, TAG_EXAME));
                     linha.setValor(ATRIBUTO_CODIGO, StringUtil.getValor(l, ATRIBUTO_CODIGO));
                     linha.setValor(ATRIBUTO_DESCRICAO, StringUtil.getValor(l, ATRIBUTO_DESCRICAO));
                     linha.setValor(TAG_MATERIAL, StringUtil.getValor(l, TAG_MATERIAL));
                     linha.setValor(TAG_UNIDADE, StringUtil.getValor(l, TAG_UNIDADE));
                     linha.setValor(TAG_CASAS_DECIMAIS, StringUtil.getValor(l, TAG_CASAS_DECIMAIS));
                     linha.setValor(TAG_PRE_DIGITADO, StringUtil.getValor(l, TAG_PRE_DIGITADO));
                     linha.setValor(TAG_RESULTADO_COMPLEMENTAR, StringUtil.getValor(l, TAG_RESULTADO_COMPLEMENTAR));
                     linha.setValor(TAG_DATA_ALTERACAO, StringUtil.getValor(l, TAG_DATA_ALTERACAO));
                     linhasResultado.add(linha);

                    // Additional data is derived from pre-typed lines only when the exam XML has
                    // no dadosAdicionais block. Any selecionado value other than "false" counts as
                    // selected.
                    if(Funcoes.textoVazio(StringUtil.getValor(xmlExame, TAG_DADOS_ADICIONAIS)) &&
                            StringUtil.getValor(l, TAG_PRE_DIGITADO).equals("S")){
                        Registro r = new Registro();
                        r.setValor(ATRIBUTO_CODIGO, StringUtil.getValor(l, ATRIBUTO_CODIGO));
                        r.setValor(ATRIBUTO_DESCRICAO, StringUtil.getValor(l, ATRIBUTO_DESCRICAO));
                        r.setValor(TAG_UNIDADE, StringUtil.getValor(l, TAG_UNIDADE));
                        r.setValor(TAG_SELECIONADO,StringUtil.getValor(l, TAG_SELECIONADO).equals("false")?"false":"true");//Padrão é selecionado.
                        dadosAd.add(r);
                    }
                }
                exame.setValor(TAG_LINHAS_RESULTADO,linhasResultado);
                if(dadosAd.size() > 0){
                    exame.setValor(TAG_DADOS_ADICIONAIS, dadosAd);
                }

                // When a stored dadosAdicionais block exists, dadosAd is still empty at this
                // point. Each dado is added unless its code is already in the list, so a repeated
                // code inside the block keeps only its first entry.
                if(!Funcoes.textoVazio(StringUtil.getValor(xmlExame, TAG_DADOS_ADICIONAIS))){
                    String dados[] = StringUtil.getValores(xmlExame,TAG_DADO);
                    for(String dado : dados){
                        boolean selecionado = false;
                        if(dadosAd.size() > 0){
                            for(Registro reg : dadosAd){
                                if(StringUtil.getValor(dado, ATRIBUTO_CODIGO).equals(reg.getString(ATRIBUTO_CODIGO))){
                                    selecionado = true;
                                }
                            }
                        }
                        if(!selecionado){
                            Registro r = new Registro();
                            r.setValor(ATRIBUTO_CODIGO, StringUtil.getValor(dado, ATRIBUTO_CODIGO));
                            r.setValor(ATRIBUTO_DESCRICAO, StringUtil.getValor(dado, ATRIBUTO_DESCRICAO));
                            r.setValor(TAG_UNIDADE, StringUtil.getValor(dado, TAG_UNIDADE));
                            r.setValor(TAG_SELECIONADO,StringUtil.getValor(dado, TAG_SELECIONADO).equals("false")?"false":"true");//Padrão é selecionado.
                            dadosAd.add(r);
                        }
                    }
                    // Set again because dadosAd may have been empty when it was first checked, and
                    // now holds the entries from the block.
                    exame.setValor(TAG_DADOS_ADICIONAIS, dadosAd);
                }
                if(!Funcoes.textoVazio(StringUtil.getValor(xmlExame, TAG_POSSUI_CURVA))){
                    exame.setValor(TAG_POSSUI_CURVA, StringUtil.getValor(xmlExame, TAG_POSSUI_CURVA));
                }

                if(!Funcoes.textoVazio(StringUtil.getValor(xmlExame, TAG_VALOR_REFERENCIA))){
                    exame.setValor(TAG_VALOR_REFERENCIA, StringUtil.getValor(xmlExame, TAG_VALOR_REFERENCIA));
                }
            }
        }
        return exame;
    }


    /**
     * Loads every exam stored for this lab and the default branch. The key comes from the
     * ati_codexame and ati_codmaterial columns rather than the XML, while each value is parsed
     * from ati_xml. Database errors propagate to the caller, which calls Conexao.anulaSQL.
     */
    private static Map<String, Registro> loadExamesAtitude(Statement st, int codigoLabExterno) throws SQLException {
        Map<String, Registro> exames = new HashMap<String, Registro>();

        StringBuilder sql = new StringBuilder();
        sql.append("select fil_codigo, lae_codigo, ati_codexame, ati_codmaterial, ati_descricaoexame, ati_descricaomaterial, ati_xml ");
        sql.append(" from examesatitude ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and lae_codigo = ").append(codigoLabExterno);

        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        while (rs.next()) {
            Registro e = getExame(rs.getString("ati_xml"), null, null);
            exames.put(getCodExame(rs.getString("ati_codexame"), rs.getString("ati_codmaterial")), e);
        }
        return exames;
    }

    /**
     * Writes the number in base 36 with digits 0-9 and a-z, for example 35 gives "z" and 36 gives
     * "10".
     */
    public static String retornaBase36(int numero, int tamanho) {
        return Integer.toString(numero, 36);
    }

    /**
     * True only when the atitude element's content holds an exame element with text that is not
     * blank. Missing or blank elements give false.
     */
    public static boolean isXmlValido(String xml) {
        String xmlAtitude = StringUtil.getValor(xml, TAG_ATITUDE);
        if (xmlAtitude != null && xmlAtitude.trim().length() > 0) {
            String xmlExame = StringUtil.getValor(xmlAtitude, TAG_EXAME);
            if (xmlExame != null && xmlExame.trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the exams stored for a lab, ordered by exam description. The lab code is appended to
     * the query text as given. On SQLException the error and the SQL are shown, and the exams read
     * so far are returned.
     */
    public static List<Registro> getExamesImportados(String codigoLabExterno) {
        ArrayList<Registro> exames = new ArrayList<Registro>();
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select * \n");
                bui.append("from examesatitude \n");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("      lae_codigo = ").append(codigoLabExterno).append(" \n");
                bui.append("order by ati_descricaoexame");

                ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
                while (res.next()) {
                    // Stored rows carry no link ids, so these records have no exa_codigo or
                    // mco_codigo.
                    exames.add(getExame(res.getString("ati_xml"), null, null));
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ParserImportacaoAtitude: 527");
            }
        }
        return exames;
    }

    /**
     * Builds the additional data from the pre-typed result lines (preDigitado "S"). Each entry is
     * selected unless its line already says "false". Its caller passes a list it has already found
     * non-empty.
     */
    private static List<Registro> getDadosAdicionais(List<Registro> linhasResultado) {
        List<Registro> dadosAdicionais = new ArrayList<Registro>();
        for(Registro l : linhasResultado){
            if (l.getString(TAG_PRE_DIGITADO).equals("S")) {
                Registro r = new Registro();
                r.setValor(ATRIBUTO_CODIGO, l.getString(ATRIBUTO_CODIGO));
                r.setValor(ATRIBUTO_DESCRICAO, l.getString(ATRIBUTO_DESCRICAO));
                r.setValor(TAG_UNIDADE, l.getString(TAG_UNIDADE));
                r.setValor(TAG_SELECIONADO, l.getString(TAG_SELECIONADO).equals("false") ? "false" : "true");//Padrão é selecionado.
                dadosAdicionais.add(r);
            }
        }
        return dadosAdicionais;
    }

    /**
     * Parses the chosen file and passes the root element's children to parse. A file that cannot
     * be parsed gives null.
     */
    private static Map<String, Registro> parseXml(JFileChooser chooser, int codigoLabExterno) {
        Document doc = analisarXML(chooser.getSelectedFile());
        if (doc == null) {
            return null;
        }
        return parse(XMLUtil.getElementosFilhos(doc.getDocumentElement()), codigoLabExterno);
    }

    /**
     * Any parsing exception is shown with Laboratorio's instance as the dialog parent. The return
     * in the finally block then yields null instead of letting the exception propagate.
     */
    private static Document analisarXML(File arquivo) {
        Document doc = null;
        try {
            try {
                doc = XMLUtil.analisarXML(arquivo);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                        "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
            }
        } finally {
            return doc;
        }
    }

    /**
     * Walks the root's children. An integracao element with the wrong version aborts the whole
     * parse with null, wherever it appears. Inside an estrutura element, materiais must come
     * before exames, because parseExames only sees materials already collected at that point.
     */
    private static Map<String, Registro> parse(List<Element> elements, int codigoLabExterno) {
        Map<String, Registro> materiaisCadastro = new HashMap<String, Registro>();
        Map<String, Registro> examesCadastro = new HashMap<String, Registro>();

        for (Element e : elements) {
            if (e.getNodeName().equalsIgnoreCase(TAG_INTEGRACAO)) {
                if (!e.getAttribute(ATRIBUTO_VERSAO).equalsIgnoreCase(VERSAO)) {
                    return null;
                }
            } else if (e.getNodeName().equalsIgnoreCase(TAG_ESTRUTURA) && e.hasChildNodes()) {
                List<Element> estrutura = XMLUtil.getElementosFilhos(e);
                for (Element ele : estrutura) {
                    if (ele.getNodeName().equalsIgnoreCase(TAG_MATERIAIS) && ele.hasChildNodes()) {
                        materiaisCadastro.putAll(parseMateriais(XMLUtil.getElementosFilhos(ele)));
                    } else if (ele.getNodeName().equalsIgnoreCase(TAG_EXAMES) && ele.hasChildNodes()) {
                        examesCadastro.putAll(parseExames(XMLUtil.getElementosFilhos(ele), materiaisCadastro, codigoLabExterno));
                    }
                }
            }
        }
        return examesCadastro;
    }

    /**
     * Keys each material element by its id attribute and keeps only the description. A repeated id
     * keeps the last element.
     */
    public static Map<String, Registro> parseMateriais(List<Element> elementosFilhos) {
        Map<String, Registro> materiaisCadastro = new HashMap<String, Registro>();
        for (Element element : elementosFilhos) {
            Registro material = new Registro();
            material.setValor(ATRIBUTO_ID, element.getAttribute(ATRIBUTO_ID));
            material.setValor(TAG_MATERIAL_DESCRICAO, element.getAttribute(ATRIBUTO_DESCRICAO));
            materiaisCadastro.put(element.getAttribute(ATRIBUTO_ID), material);
        }
        return materiaisCadastro;
    }

    /**
     * Builds exams from XML elements, but only for exams already stored under the same code and
     * material whose material is in this file. Result lines and the reference value come from the
     * file. Stored additional data and curve flag are kept, and the stored reference value is used
     * only when the file has none. Each element costs one database query.
     */
    public static Map<String, Registro> parseExames(List<Element> elementosFilhos, Map<String, Registro> materiaisCadastro, int codigoLabExterno) {
        Map<String, Registro> examesCadastro = new HashMap<String, Registro>();
        for (Element element : elementosFilhos) {

            Registro exameAntigo = getExame(codigoLabExterno, element.getAttribute(ATRIBUTO_CODIGO), element.getAttribute(ATRIBUTO_ID_MATERIAL));

            if(exameAntigo != null && materiaisCadastro.containsKey(element.getAttribute(ATRIBUTO_ID_MATERIAL))) { //Só grava se o exame já existir e o material estiver no arquivo.
                Registro exame = new Registro();
                exame.setValor(ATRIBUTO_CODIGO, element.getAttribute(ATRIBUTO_CODIGO));
                exame.setValor(ATRIBUTO_ID, element.getAttribute(ATRIBUTO_ID));
                exame.setValor(ATRIBUTO_DESCRICAO, element.getAttribute(ATRIBUTO_DESCRICAO));
                exame.setValor(TAG_DATA_ALTERACAO, element.getAttribute(ATRIBUTO_DATA_ULT_ALTERACAO));
                exame.setValor(ATRIBUTO_EXAME_METODO, element.getAttribute(ATRIBUTO_EXAME_METODO));
                exame.setValor(TAG_MATERIAL, element.getAttribute(ATRIBUTO_ID_MATERIAL));
                exame.setValor(TAG_MATERIAL_DESCRICAO, materiaisCadastro.get(element.getAttribute(ATRIBUTO_ID_MATERIAL)).getString(TAG_MATERIAL_DESCRICAO));

                List<Element> list = XMLUtil.getElementosFilhos(element);
                for (Element e : list) {
                    if (e.getNodeName().equalsIgnoreCase(TAG_LINHAS_RESULTADO)) {
                        List<Registro> linhas = new ArrayList<Registro>();
                        for(Element l : XMLUtil.getElementosFilhos(e)){
                            Registro linha = new Registro();
                            // XML result lines carry their id in both keys, so they serialise like
                            // lines read back by getExame.
                            linha.setValor(TAG_ID_LINHA_RESULTADO, l.getAttribute(ATRIBUTO_ID));
                            linha.setValor(ATRIBUTO_ID, l.getAttribute(ATRIBUTO_ID));
                            linha.setValor(ATRIBUTO_COMPLEMENTAR, l.getAttribute(ATRIBUTO_COMPLEMENTAR));
                            linha.setValor(TAG_UNIDADE, l.getAttribute(TAG_UNIDADE));
                            linha.setValor(ATRIBUTO_DESCRICAO, l.getAttribute(ATRIBUTO_DESCRICAO));
                            linhas.add(linha);
                        }
                        exame.setValor(TAG_LINHAS_RESULTADO, linhas);
                    } else if (e.getNodeName().equalsIgnoreCase(TAG_VALOR_REFERENCIA)){
                        exame.setValor(TAG_VALOR_REFERENCIA, StringUtil.textoXML(e.getTextContent()));
                    } else if (e.getNodeName().equalsIgnoreCase(TAG_DADOS_ADICIONAIS)) {
                    }
                }
                if(exameAntigo.possuiCampo(TAG_DADOS_ADICIONAIS)){//Manter Dados Adicionais.
                    exame.setValor(TAG_DADOS_ADICIONAIS,exameAntigo.getValor(TAG_DADOS_ADICIONAIS,List.class));
                }

                if(exameAntigo.possuiCampo(TAG_POSSUI_CURVA)){//Manter Possui Curva.
                    exame.setValor(TAG_POSSUI_CURVA,exameAntigo.getString(TAG_POSSUI_CURVA));
                }

                if(!exame.possuiCampo(TAG_VALOR_REFERENCIA) && exameAntigo.possuiCampo(TAG_VALOR_REFERENCIA)){//Manter Valor Referência.
                    exame.setValor(TAG_VALOR_REFERENCIA, exameAntigo.getString(TAG_VALOR_REFERENCIA));
                }

                // Same key format as the spreadsheet path, so importarExamesAtitude can match
                // these exams against stored ones.
                examesCadastro.put(getCodExame(element.getAttribute(ATRIBUTO_CODIGO), element.getAttribute(ATRIBUTO_ID_MATERIAL)),
                    exame);
            }
        }

        return examesCadastro;
    }

    /**
     * Decodes the Base64 text and inflates the bytes as zlib data, because Inflater is built
     * without the nowrap flag.
     */
    public static String decompress(String base64, String charSetName) throws UnsupportedEncodingException, DataFormatException, IOException {
        return decompress(new Base64().decode(base64), charSetName);
    }

    /**
     * Inflates the bytes and decodes the output with the named charset; an unknown name throws
     * UnsupportedEncodingException. Malformed data throws DataFormatException.
     */
    private static String decompress(byte[] output, String charSetName) throws DataFormatException, UnsupportedEncodingException {
        Inflater decompresser = new Inflater();
        decompresser.setInput(output);
        // This buffer is filled repeatedly until the whole input has been inflated.
        byte[] result = new byte[2048];
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        int resultLength = 0;
        while (!decompresser.finished()) {
            resultLength = decompresser.inflate(result);
            // Stops when nothing more can be produced without extra input or a dictionary, so
            // truncated data returns what was inflated so far instead of looping forever.
            if (resultLength == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                break;
            }
            saida.write(result, 0, resultLength);
        }
        // Releases the Inflater's native resources once inflation is over, before the output is
        // decoded.
        decompresser.end();

        return new String(saida.toByteArray(), charSetName);
    }
}
