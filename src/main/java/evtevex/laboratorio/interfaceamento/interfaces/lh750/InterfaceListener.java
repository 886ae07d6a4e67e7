/*
 * Parses LH 750 result records into named values and flag lines, then writes them to every
 * matching exam of the request. recordFound splits the record into lines. It treats name-value
 * lines as results until a configured count of code-17 marker lines has passed, and as flags after
 * that, then hands both to trataResultado. That method checks the sample ID, splits it into
 * branch, request and tube codes, maps analyzer codes to result keys, renders any histogram lines
 * as Base64 images, and updates each exam found. The flag start count comes from the first
 * equipment's configuration when the listener is built.
 */
package evtevex.laboratorio.interfaceamento.interfaces.lh750;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.stks.InterfaceListener {

    /**
     * Record codes whose values are hex histogram data, which are turned into images instead of
     * numbers.
     */
    private static final String HISTOGRAM_PLTF = "PLTF";
    private static final String HISTOGRAM_PLTH = "PLTH";
    private static final String HISTOGRAM_RBC = "RBCH";

    /**
     * Number of code-17 marker lines after which name-value lines count as flags; it stays 6
     * unless the configuration holds a numeric value.
     */
    private int grupoInicial = 6;

    public InterfaceListener() {
        // Only the first configured equipment is read, and a non-numeric setting leaves the
        // default in place.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        if (Funcoes.isNumeric(configuracao.getGrupoInicialFlags())) {
            grupoInicial = Integer.parseInt(configuracao.getGrupoInicialFlags());
        }
    }

    @Override
    public void recordFound(String record) throws Exception {
        StringTokenizer stks = new StringTokenizer(record, LINE);
        HashMap<String, Object> lines = new HashMap<String, Object>();
        int qtdeD1C = 0;
        ArrayList<String> flags = new ArrayList<String>();
        while (stks.hasMoreTokens()) {
            String token = stks.nextToken();
            int indexSP = token.indexOf(String.valueOf(SP));
            // A token with the separator after its first character is a name-value line: the name
            // is the text before the separator and the value is the trimmed rest. A repeated name
            // keeps the last value.
            if (indexSP > 0) {

                // Example with grupoInicial 6: once six marker lines have been seen, each later
                // name-value line is kept whole in flags and no longer reaches lines.
                if (qtdeD1C >= grupoInicial) {
                    flags.add(token);
                } else {
                    String cmd = token.substring(0, indexSP).trim();
                    String value = "";
                    if (token.length() > 0)
                        value = token.substring(token.indexOf(String.valueOf(SP)), token.length()).trim();
                    lines.put(cmd, value);
                }
            } else {
                // Lines without a name part count as markers only when they contain character code
                // 17.
                if (token.indexOf(String.valueOf((char)17)) > -1) {
                    qtdeD1C++;
                }
            }
        }
        trataResultado(lines, flags);
    }

    protected void trataResultado(HashMap<String, Object> lines, ArrayList<String> flags) throws Exception {
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
        try {
        String req_codigo = null;

        // ID1 must be present and numeric; otherwise the record is reported and dropped.
        if (lines.isEmpty() || lines.get("ID1") == null || !(Funcoes.isNumeric((String) lines.get("ID1")))) {
            fireExcecaoEncontrada("Registro ID1 não encontrado na mensagem transmitida!");
            return;
        }

        req_codigo = ((String) lines.get("ID1")).trim();
        // When ID1 contains a dash, the sample ID is taken from ID2 instead.
        if ((req_codigo != null) && (req_codigo.indexOf("-") >= 0)) {
            if ((lines.isEmpty()) || (lines.get("ID2") == null) || (!Funcoes.isNumeric((String) lines.get("ID1")))) {
                fireExcecaoEncontrada("Registro ID2 não encontrado na mensagem transmitida!");
                return;
            }
            req_codigo = ((String) lines.get("ID2")).trim();
        }

        // The ID length must equal the configured digits for branch, request and tube added
        // together.
        if (req_codigo.length() != (ParametrosGerais.getDigitosTuboFilial()
            + ParametrosGerais.getDigitosTuboRequisicao()
            + ParametrosGerais.getDigitosTuboTubo())) {
            fireExcecaoEncontrada("Requisição com ID da amostra diferente do padrão: " + req_codigo);
            return;
        }

        // Valores do ID
        String codigoEquipamento, fil_codigo, rec_codigo;
        codigoEquipamento = req_codigo;
        // Example with 2, 6 and 2 digits: 0112345603 gives branch 01, request 123456 and tube 03.
        fil_codigo = codigoEquipamento.substring(0, ParametrosGerais.getDigitosTuboFilial());
        req_codigo = codigoEquipamento.substring(ParametrosGerais.getDigitosTuboFilial(),
            ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        rec_codigo = codigoEquipamento.substring(codigoEquipamento.length() - ParametrosGerais.getDigitosTuboTubo());

        Map<String, Object> dados = new HashMap<String, Object>();
        // Codes absent from the record still get a key, holding an empty string from parseValor.
        dados.put("leucocitos", parseValor(lines.get("WBC")));
        dados.put("hemacias", parseValor(lines.get("RBC")));
        dados.put("hgb", parseValor(lines.get("HGB")));
        dados.put("hct", parseValor(lines.get("HCT")));
        dados.put("vcm", parseValor(lines.get("MCV")));
        dados.put("hcm", parseValor(lines.get("MCH")));
        dados.put("chcm", parseValor(lines.get("MCHC")));
        dados.put("rdw", parseValor(lines.get("RDW")));
        dados.put("plaquetas", parseValor(lines.get("PLT")));
        dados.put("pct", parseValor(lines.get("PCT")));
        dados.put("vpm", parseValor(lines.get("MPV")));
        dados.put("pdw", parseValor(lines.get("PDW")));
        dados.put("linfocitos_tipicos_contagem", parseValor(lines.get("LY#")));
        dados.put("monocitos_contagem", parseValor(lines.get("MO#")));
        dados.put("segmentados_contagem", parseValor(lines.get("NE#")));
        dados.put("eosinofilos_contagem", parseValor(lines.get("EO#")));
        dados.put("basofilos_contagem", parseValor(lines.get("BA#")));
        dados.put("linfocitos_tipicos_percentual", parseValor(lines.get("LY%")));
        dados.put("monocitos_percentual", parseValor(lines.get("MO%")));
        dados.put("segmentados_percentual", parseValor(lines.get("NE%")));
        dados.put("eosinofilos_percentual", parseValor(lines.get("EO%")));
        dados.put("basofilos_percentual", parseValor(lines.get("BA%")));
        dados.put("linfocitos_atipicos_percentual", parseValor(lines.get("LY%")));

        // Each histogram present becomes a list of hex values, then a drawn curve, then Base64
        // text stored under its own key.
        if (lines.containsKey(HISTOGRAM_PLTF)) {
            dados.put("lh_histograma_pltf", convertImg(criarImagem(leResultado(lines.get(HISTOGRAM_PLTF).toString()))));
        }
        if (lines.containsKey(HISTOGRAM_PLTH)) {
            dados.put("lh_histograma_plth", convertImg(criarImagem(leResultado(lines.get(HISTOGRAM_PLTH).toString()))));
        }
        if (lines.containsKey(HISTOGRAM_RBC)) {
            dados.put("lh_histograma_rbc", convertImg(criarImagem(leResultado(lines.get(HISTOGRAM_RBC).toString()))));
        }

        // The record is rejected only when neither the single exam lookup nor the multi-guide list
        // finds anything; otherwise every listed exam gets the same values and flags.
        String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, EXAME_PADRAO);
        ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, EXAME_PADRAO);
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
        if (exame == null && exames == null) {
            fireExcecaoEncontrada(fil_codigo + " " + req_codigo + " " + rec_codigo + " " + "Não foi encontrada");
            return;
        }

        for (BDExame ex : exames) {
            atualizarDadosExame(st, st2, fil_codigo, ex.getRequisicao(),
                ex.getRecipiente(), ex.getExame(), ex.getMaterial(), int_codigo, dados, flags);
        }

        } finally {
            // Both statements are closed here, also on the early returns.
            Conexao.fecharStatement(st, st2);
        }
    }

    /**
     * Método que lê os dados do histograma no formato hexadecimal e converte em inteiros.
     */
    private ArrayList<Integer> leResultado(String resultado) {
        // conti and contf bound the current two-character slice. The loop reads pairs until fewer
        // than two characters remain, so an odd last character is ignored. Example: 0A1F gives 10
        // and 31. Non-hex text throws NumberFormatException.
        int conti = 0;
        int contf = 2;
        String letra = "";
        ArrayList<Integer> decimal = new ArrayList<Integer>();

        for (int i = 0; i < resultado.length(); i++) {
            if (contf <= resultado.length()) {
                letra = resultado.substring(conti, contf);
                conti = contf;
                contf += 2;
                decimal.add(Integer.parseInt(letra, 16));
            }
        }
        return decimal;
    }

    /**
     * Método que cria a imagem do histograma, a partir dos dados lidos.
     */
    protected BufferedImage criarImagem(ArrayList<Integer> decimal) {
        // Holds up to 256 values; a longer list would not fit in this array.
        Integer[] c = new Integer[256];

        for (int i = 0; i < decimal.size(); i++) {
            c[i] = decimal.get(i);
        }

        // Draws on a 255 by 150 white image with a baseline at y 128. Each value becomes a point
        // at x index+1, raised by the value above the baseline, and is joined to the previous
        // point. Example: a first value of 40 draws from (0,128) to (1,88). Values above 128 fall
        // off the top.
        BufferedImage buffer = new BufferedImage(255, 150, BufferedImage.TYPE_INT_RGB);
        Graphics g = buffer.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 255, 255);
        g.setColor(Color.BLACK);
        int x1 = 0;
        int y1 = 128;

        for (int x2 = 0; x2 < decimal.size(); x2++) {
            int y2 = (128 - c[x2]);
            g.drawLine(x1, y1, x2 + 1, y2);
            x1 = x2 + 1;
            y1 = y2;

        }
        return buffer;

    }

    /**
     * Método que converte a imagem para texto em Base64.
     */
    private static String convertImg(BufferedImage image) throws IOException {
        // Image bytes from ImagemUtils are encoded as Base64 text so they can be stored in the
        // result map.
        return new Base64().encodeAsString(ImagemUtils.imageToByte(image));
    }

    @Override
    protected Object parseValor(Object valor) {
        // Null becomes an empty string, so a missing code still produces a value.
        if (valor == null) {
            return new String("");
        }

        String value = valor.toString();
        // Text from the first NUL onward is dropped, unless the NUL is the first character.
        int idx = value.indexOf(NUL);
        if (idx > 0) {
            value = value.substring(0, idx);
        }

        // The first dot becomes a comma as the decimal separator; for example, 12.5 becomes 12,5.
        if (value.indexOf(".") > 0) {
            value = value.replaceFirst("\\.", ",");
        }

        // Letters are stripped, so 12,5H becomes 12,5. If Funcoes.textoVazio judges the stripped
        // text empty, the value keeps its letters.
        String tmp = value.replaceAll("[a-zA-Z]", "");
        if (!Funcoes.textoVazio(tmp)) {
            value = tmp.trim();
        }

        return value;
    }

}
