/*
 * Turns flat rows from the Mercolab web service into a tree of exam DTOs (exam, then material,
 * then format, then field), writes such a tree out as a hand-built XML string, and loads stored
 * exam XML from the examesmercolab table. importarExames groups the rows by exam code and builds
 * the nested objects, deduplicating at each level, then attaches the additional data whose exam
 * code matches. getXmlExame wraps a single-material entity into a DTO and hands it to
 * getXmlExameMercolab, which calls escreveMateriais, escreverFormatos and escreverCampos in nested
 * order, plus escreverDadosAdicionais for the optional block. The only state shared between
 * methods is the static tag text, so calls need no particular order.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.mercolabws.dto.CamposExameMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.DadosAdicionaisMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.FormatosMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.MaterialMercolabDTO;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JProgressBar;

public class ParserImportacaoMercolabWS {

    /**
     * Opening and closing tag pairs used only by the writer methods below; each pair must stay
     * matched, or the generated string will not nest correctly.
     */
    private static String ABRIR_TAG_MERCOLAB = "<mercolab>";
    private static String FECHAR_TAG_MERCOLAB = "</mercolab>";
    private static String ABRIR_TAG_EXAME = "<exame>";
    private static String FECHAR_TAG_EXAME = "</exame>";
    private static String ABRIR_TAG_CODIGO_EXAME = "<codigoExame>";
    private static String FECHAR_TAG_CODIGO_EXAME = "</codigoExame>";
    private static String ABRIR_TAG_DESCRICAO_EXAME = "<descricaoExame>";
    private static String FECHAR_TAG_DESCRICAO_EXAME = "</descricaoExame>";
    private static String ABRIR_TAG_MATERIAIS = "<materiais>";
    private static String FECHAR_TAG_MATERIAIS = "</materiais>";
    private static String ABRIR_TAG_MATERIAL = "<material>";
    private static String FECHAR_TAG_MATERIAL = "</material>";
    private static String ABRIR_TAG_DESCRICAO_MATERIAL = "<descricaoMaterial>";
    private static String FECHAR_TAG_DESCRICAO_MATERIAL = "</descricaoMaterial>";
    private static String ABRIR_TAG_METODO = "<metodo>";
    private static String FECHAR_TAG_METODO = "</metodo>";
    private static String ABRIR_TAG_NOTA = "<nota>";
    private static String FECHAR_TAG_NOTA = "</nota>";
    private static String ABRIR_TAG_FORMATOS = "<formatos>";
    private static String FECHAR_TAG_FORMATOS = "</formatos>";
    private static String ABRIR_TAG_FORMATO = "<formato>";
    private static String FECHAR_TAG_FORMATO = "</formato>";
    private static String ABRIR_TAG_CODIGO_FORMATO = "<codigoFormato>";
    private static String FECHAR_TAG_CODIGO_FORMATO = "</codigoFormato>";
    private static String ABRIR_TAG_NOME_FORMATO = "<nomeFormato>";
    private static String FECHAR_TAG_NOME_FORMATO = "</nomeFormato>";
    private static String ABRIR_TAG_DADOS_ADICIONAIS = "<dadosAdicionais>";
    private static String FECHAR_TAG_DADOS_ADICIONAIS = "</dadosAdicionais>";
    /**
     * The element name is written exactly as spelled here, so any XML produced by this class
     * carries this spelling.
     */
    private static String ABRIR_TAG_ADICIONAL = "<adcional>";
    private static String FECHAR_TAG_ADICIONAL = "</adcional>";
    private static String ABRIR_TAG_INFORMACAO = "<informacao>";
    private static String FECHAR_TAG_INFORMACAO = "</informacao>";
    private static String ABRIR_TAG_RESPOSTAS = "<respostas>";
    private static String FECHAR_TAG_RESPOSTAS = "</respostas>";
    private static String ABRIR_TAG_OPCOES = "<opcoes>";
    private static String FECHAR_TAG_OPCOES = "</opcoes>";
    private static String ABRIR_TAG_RESULTADO = "<resultado>";
    private static String FECHAR_TAG_RESULTADO = "</resultado>";
    private static String ABRIR_TAG_CAMPOS = "<campos>";
    private static String FECHAR_TAG_CAMPOS = "</campos>";
    private static String ABRIR_TAG_CAMPO = "<campo>";
    private static String FECHAR_TAG_CAMPO = "</campo>";
    private static String ABRIR_TAG_ID_CAMPO = "<idCampo>";
    private static String FECHAR_TAG_ID_CAMPO = "</idCampo>";
    private static String ABRIR_TAG_NOME_CAMPO = "<nomeCampo>";
    private static String FECHAR_TAG_NOME_CAMPO = "</nomeCampo>";
    private static String ABRIR_TAG_UNIDADE_MEDIDA = "<unidadeMedida>";
    private static String FECHAR_TAG_UNIDADE_MEDIDA = "</unidadeMedida>";
    private static String ABRIR_TAG_VALOR_REFERENCIA = "<valorReferencia>";
    private static String FECHAR_TAG_VALOR_REFERENCIA = "</valorReferencia>";
    private static String ABRIR_TAG_CAMPO_OBRIGATORIO = "<obrigatorio>";
    private static String FECHAR_TAG_CAMPO_OBRIGATORIO = "</obrigatorio>";


    /**
     * Bare element names without angle brackets, public and final, unlike the private bracketed
     * pairs above.
     */
    public static final String TAG_DADOS_ADICIONAIS = "dadosAdicionais";
    public static final String TAG_DADO_ADICIONAL = "dadoAdicional";
    public static final String TAG_DADO = "dado";
    public static final String TAG_ALTURA = "Altura";
    public static final String TAG_PESO = "Peso";
    public static final String TAG_VOLUME = "Volume";
    public static final String TAG_SELECIONADO = "selecionado";
    public static final String TAG_CONFIRMAR = "confirmar";

    /**
     * Builds the result in two passes: first a map from exam code to its rows, then one
     * ExameMercolabDTO per map entry. Material, format and field objects are created the first
     * time they are seen and reused afterwards. The returned list follows HashMap iteration order,
     * not input order.
     */
    public List<ExameMercolabDTO> importarExames(List<ExameImportacaoMercolabWSDTO> examesMercolab,
                                                 List<DadosAdicionaisMercolabDTO> dadosAdicionaisMercolab,
                                                 JProgressBar progress) {
        String codExame = "";
        StringBuilder chaveComposta = new StringBuilder();
        String descMaterial = "";

        //Mapeando os dados do retorno do mercolab agrupados pelo codigo do exame
        HashMap<String, List<ExameImportacaoMercolabWSDTO>> mapExamesMercolab = new HashMap<>();
        // Rows sharing a getCodExameUnimed value land in one list in input order, e.g. rows A, B,
        // A give A -> [row1, row3] and B -> [row2]. A null code is a legal HashMap key, so
        // null-coded rows also form one group.
        for (ExameImportacaoMercolabWSDTO exameImportacao : examesMercolab) {
            if (mapExamesMercolab.containsKey(exameImportacao.getCodExameUnimed())) {
                mapExamesMercolab.get(exameImportacao.getCodExameUnimed()).add(exameImportacao);
            } else {
                List<ExameImportacaoMercolabWSDTO> exame = new ArrayList<>();
                exame.add(exameImportacao);
                mapExamesMercolab.put(exameImportacao.getCodExameUnimed(), exame);
            }
        }

        //Populando a lista de exames a partir dos dados retornado do mercolab
        List<ExameMercolabDTO> examesMercolabDto = new ArrayList<>();
        mapExamesMercolab.forEach((key, value) -> {
            ExameMercolabDTO exame = new ExameMercolabDTO();
            exame.setCodigoExame(key);
            // The exam description comes from the first row of the group; later rows with a
            // different name do not change it.
            exame.setDescricaoExame(value.get(0).getNomeExame());

            for (ExameImportacaoMercolabWSDTO exameImportacaoDto : value) {
                // Materials are matched by description ignoring case, so "Sangue" and "SANGUE"
                // merge into one material. Its metodo comes from the first row that created it and
                // is never overwritten.
                Optional<MaterialMercolabDTO> opcionalMaterial = exame.getMaterialMercolab().stream()
                        .filter(a -> a.getDescricaoMaterial().equalsIgnoreCase(exameImportacaoDto.getMaterial())).findAny();

                MaterialMercolabDTO materialMercolab = opcionalMaterial.isPresent() ? opcionalMaterial.get()
                        : new MaterialMercolabDTO();

                if (!opcionalMaterial.isPresent()) {
                    materialMercolab.setDescricaoMaterial(exameImportacaoDto.getMaterial());
                    materialMercolab.setMetodo(exameImportacaoDto.getMetodo());
                    exame.getMaterialMercolab().add(materialMercolab);
                }

                // Formats are keyed by the string form of versaoMascara within the current
                // material, ignoring case. A mask version of 3 gives codigoFormato "3", and
                // nomeFormato is taken from the first row with that version.
                Optional<FormatosMercolabDTO> opcionalFormato = materialMercolab.getFormatosMercolab().stream()
                        .filter(a -> a.getCodigoFormato().equalsIgnoreCase(exameImportacaoDto.getVersaoMascara().toString())).findAny();

                FormatosMercolabDTO formatoMercolab = opcionalFormato.isPresent() ? opcionalFormato.get()
                        : new FormatosMercolabDTO();

                if (!opcionalFormato.isPresent()) {
                    formatoMercolab.setCodigoFormato(exameImportacaoDto.getVersaoMascara().toString());
                    formatoMercolab.setNomeFormato(exameImportacaoDto.getNomeMascara());
                    materialMercolab.getFormatosMercolab().add(formatoMercolab);
                }

                // Fields are deduplicated by idCampo within one format. When two rows repeat an
                // exam, material, format and field id, only the first row's name, unit, reference
                // value and required flag are kept.
                Optional<CamposExameMercolabDTO> opcionalCampo = formatoMercolab.getCamposExameMercolab()
                        .stream().filter(a -> a.getIdCampo().equalsIgnoreCase(exameImportacaoDto.getIdCampo())).findAny();
                if (!opcionalCampo.isPresent()) {
                    CamposExameMercolabDTO campoMercolab = new CamposExameMercolabDTO();
                    campoMercolab.setIdCampo(exameImportacaoDto.getIdCampo());
                    campoMercolab.setNomeCampo(exameImportacaoDto.getNomeCampo());
                    campoMercolab.setUnidadeMedida(exameImportacaoDto.getUnidadeMedida());
                    campoMercolab.setValorReferencia(exameImportacaoDto.getValorReferencia());
                    campoMercolab.setObrigatorio(exameImportacaoDto.getObrigatorio());
                    formatoMercolab.getCamposExameMercolab().add(campoMercolab);
                }
            }

            // Additional data is matched by exact, case-sensitive code equality, unlike the
            // case-insensitive material match above. Entries with a null code never match. Each
            // exam scans the whole list, so cost grows with exams times entries. The matching
            // objects themselves are added, not copies.
            List<DadosAdicionaisMercolabDTO> dadosAdicionais = dadosAdicionaisMercolab.stream().filter(a ->
                    a.getCodigoExame() != null && a.getCodigoExame().equals(exame.getCodigoExame())).collect(Collectors.toList());
            if (dadosAdicionais != null && !dadosAdicionais.isEmpty()) {
                for (DadosAdicionaisMercolabDTO dados : dadosAdicionais) {
                    exame.getDadosAdicionaisMercolab().add(dados);
                }
            }
            examesMercolabDto.add(exame);
        });

        return examesMercolabDto;
    }

    /**
     * The entity carries exactly one material, so it is wrapped in a one-element list and the XML
     * always holds a single material element. Additional data and the PDF flag pass straight
     * through to the DTO.
     */
    public String getXmlExame(ExameMercolab exameMercolab) {
        ExameMercolabDTO exameDto = new ExameMercolabDTO();
        exameDto.setCodigoExame(exameMercolab.getCodigoExame());
        exameDto.setDescricaoExame(exameMercolab.getDescricaoExame());
        exameDto.setDadosAdicionaisMercolab(exameMercolab.getDadosAdicionais());

        List<MaterialMercolabDTO> materiais = new ArrayList<>();
        materiais.add(exameMercolab.getMaterialMercolab());
        exameDto.setMaterialMercolab(materiais);
        exameDto.setFormatoPDF(exameMercolab.isFormatoPdf());

        return getXmlExameMercolab(exameDto);
    }

    /**
     * Produces mercolab > exame > (codigoExame, descricaoExame, materiais, optional
     * dadosAdicionais), followed by formato_pdf as a sibling of exame. Values go in through
     * StringBuilder.append, so a null text value appears literally as "null".
     */
    protected String getXmlExameMercolab(ExameMercolabDTO exameMercolabDto) {
        StringBuilder xmlExame = new StringBuilder(ABRIR_TAG_MERCOLAB);
        xmlExame.append(ABRIR_TAG_EXAME);
        xmlExame.append(ABRIR_TAG_CODIGO_EXAME);
        xmlExame.append(exameMercolabDto.getCodigoExame());
        xmlExame.append(FECHAR_TAG_CODIGO_EXAME);
        xmlExame.append(ABRIR_TAG_DESCRICAO_EXAME);
        xmlExame.append(exameMercolabDto.getDescricaoExame());
        xmlExame.append(FECHAR_TAG_DESCRICAO_EXAME);
        xmlExame.append(ABRIR_TAG_MATERIAIS);

        for (MaterialMercolabDTO materialMercolab : exameMercolabDto.getMaterialMercolab()) {
            xmlExame.append(escreveMateriais(materialMercolab));
        }

        xmlExame.append(FECHAR_TAG_MATERIAIS);

        // An empty additional-data list leaves out the whole dadosAdicionais element rather than
        // writing an empty one.
        if (!exameMercolabDto.getDadosAdicionaisMercolab().isEmpty()) {
            xmlExame.append(ABRIR_TAG_DADOS_ADICIONAIS);
            for (DadosAdicionaisMercolabDTO dados : exameMercolabDto.getDadosAdicionaisMercolab()) {
                xmlExame.append(escreverDadosAdicionais(dados));
            }
            xmlExame.append(FECHAR_TAG_DADOS_ADICIONAIS);
        }

        xmlExame.append(FECHAR_TAG_EXAME);

        // The flag is written as SIM or NAO after a newline, inside mercolab but outside exame.
        xmlExame.append("\n<formato_pdf>").append(exameMercolabDto.isFormatoPDF() ? "SIM" : "NAO").append("</formato_pdf>");

        xmlExame.append(FECHAR_TAG_MERCOLAB);

        return xmlExame.toString();
    }

    /**
     * Writes description and method, then one formato element per format in list order; an empty
     * format list still yields an empty formatos element.
     */
    private String escreveMateriais(MaterialMercolabDTO materialMercolab) {
        StringBuilder materiais = new StringBuilder(ABRIR_TAG_MATERIAL);
        materiais.append(ABRIR_TAG_DESCRICAO_MATERIAL);
        materiais.append(materialMercolab.getDescricaoMaterial());
        materiais.append(FECHAR_TAG_DESCRICAO_MATERIAL);
        materiais.append(ABRIR_TAG_METODO);
        materiais.append(materialMercolab.getMetodo());
        materiais.append(FECHAR_TAG_METODO);

        materiais.append(ABRIR_TAG_FORMATOS);
        for (FormatosMercolabDTO formatosMercolab : materialMercolab.getFormatosMercolab()) {
            materiais.append(escreverFormatos(formatosMercolab));
        }
        materiais.append(FECHAR_TAG_FORMATOS);

        materiais.append(FECHAR_TAG_MATERIAL);
        return materiais.toString();
    }

    private String escreverFormatos(FormatosMercolabDTO formatosMercolab) {
        StringBuilder formatos = new StringBuilder(ABRIR_TAG_FORMATO);
        formatos.append(ABRIR_TAG_CODIGO_FORMATO);
        formatos.append(formatosMercolab.getCodigoFormato());
        formatos.append(FECHAR_TAG_CODIGO_FORMATO);
        formatos.append(ABRIR_TAG_NOME_FORMATO);
        formatos.append(formatosMercolab.getNomeFormato());
        formatos.append(FECHAR_TAG_NOME_FORMATO);

        // Fields sit inside campos, which is wrapped in resultado, within each formato.
        formatos.append(ABRIR_TAG_RESULTADO);
        formatos.append(ABRIR_TAG_CAMPOS);
        for (CamposExameMercolabDTO camposExameMercolab : formatosMercolab.getCamposExameMercolab()) {
            formatos.append(escreverCampos(camposExameMercolab));
        }
        formatos.append(FECHAR_TAG_CAMPOS);
        formatos.append(FECHAR_TAG_RESULTADO);
        formatos.append(FECHAR_TAG_FORMATO);

        return formatos.toString();
    }

    /**
     * Each field always writes five children in fixed order: id, name, unit, reference value and
     * required flag. The flag is appended in its own string form.
     */
    private String escreverCampos(CamposExameMercolabDTO camposExame) {
        StringBuilder campos = new StringBuilder(ABRIR_TAG_CAMPO);
        campos.append(ABRIR_TAG_ID_CAMPO);
        campos.append(camposExame.getIdCampo());
        campos.append(FECHAR_TAG_ID_CAMPO);

        campos.append(ABRIR_TAG_NOME_CAMPO);
        campos.append(camposExame.getNomeCampo());
        campos.append(FECHAR_TAG_NOME_CAMPO);

        campos.append(ABRIR_TAG_UNIDADE_MEDIDA);
        campos.append(camposExame.getUnidadeMedida());
        campos.append(FECHAR_TAG_UNIDADE_MEDIDA);

        campos.append(ABRIR_TAG_VALOR_REFERENCIA);
        campos.append(camposExame.getValorReferencia());
        campos.append(FECHAR_TAG_VALOR_REFERENCIA);

        campos.append(ABRIR_TAG_CAMPO_OBRIGATORIO);
        campos.append(camposExame.getObrigatorio());
        campos.append(FECHAR_TAG_CAMPO_OBRIGATORIO);

        campos.append(FECHAR_TAG_CAMPO);
        return campos.toString();
    }

    private String escreverDadosAdicionais(DadosAdicionaisMercolabDTO dadosAdicional) {
        StringBuilder dadoAdicional = new StringBuilder(ABRIR_TAG_ADICIONAL);
        dadoAdicional.append(ABRIR_TAG_INFORMACAO);
        dadoAdicional.append(dadosAdicional.getInformacao());
        dadoAdicional.append(FECHAR_TAG_INFORMACAO);

        dadoAdicional.append(ABRIR_TAG_RESPOSTAS);
        // The split runs before the emptiness check, so getRespostas must be non-null.
        // String.split drops trailing empty pieces: "a;b" gives two opcoes elements, "a;;b" gives
        // three including an empty one, and ";;" gives a zero-length array. That zero-length case,
        // or text that textoVazio reports as empty, writes a single empty opcoes element.
        String[] opcoes = dadosAdicional.getRespostas().split(";");
        if (Funcoes.textoVazio(dadosAdicional.getRespostas()) || opcoes.length <= 0) {
            dadoAdicional.append(ABRIR_TAG_OPCOES);
            dadoAdicional.append(FECHAR_TAG_OPCOES);
        } else {
            for (int i = 0; i < opcoes.length; i++) {
                dadoAdicional.append(ABRIR_TAG_OPCOES);
                dadoAdicional.append(opcoes[i]);
                dadoAdicional.append(FECHAR_TAG_OPCOES);
            }
        }
        dadoAdicional.append(FECHAR_TAG_RESPOSTAS);

        dadoAdicional.append(FECHAR_TAG_ADICIONAL);
        return dadoAdicional.toString();
    }

    /**
     * Reads every stored exam for the default branch (Variaveis.filialPadrao) and the given
     * external lab. Only eml_xml is read, although more columns are selected. Each row's XML is
     * parsed by criaObjetoExame and the raw text is also kept unchanged as xmlExameAntigo on the
     * same object. No matching rows yields an empty list.
     */
    public List<ExameMercolabDTO> loadExamesMercolab(Statement st, int codigoLabExterno) throws SQLException {
        List<ExameMercolabDTO> exames = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("select fil_codigo, lae_codigo, eml_codexame, eml_descricaoexame, eml_xml ");
        sql.append(" from examesmercolab ");
        // Both filter values are appended as numbers straight into the SQL text, with no bind
        // parameters.
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and lae_codigo = ").append(codigoLabExterno);

        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        while (rs.next()) {
            ExameMercolabDTO e = ExameMercolabDTO.criaObjetoExame(rs.getString("eml_xml"));
            e.setXmlExameAntigo(rs.getString("eml_xml"));
            exames.add(e);
        }

        return exames;
    }
}
