package evtevex.laboratorio.util.parsers.syslab;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JProgressBar;

/**
 * Importa a tabela de exames do Syslab (aba "TabelaCompleta" do XLS, linhas com as células
 * separadas por ";"). Cada linha traz um campo de um exame; as colunas são localizadas pelo nome
 * no cabeçalho da primeira linha. Os exames ficam em examessyslab, chaveados por exame e material.
 */
public class ParserImportacaoSyslab {

    public static final String SEPARADOR = ";";

    /**
     * Nomes aceitos no cabeçalho para cada dado do exame, já sem acentos, espaços e maiúsculas.
     */
    private static final String[][] COLUNAS = {
        {ExameSyslab.TAG_CODIGO_EXAME, "codigoexame", "mnemonicoexame", "codigo", "mnemonico"},
        {ExameSyslab.TAG_DESCRICAO_EXAME, "descricaoexame", "nomeexame", "descricao", "exame"},
        {ExameSyslab.TAG_MATERIAL, "material", "mnemonicomaterial", "codigomaterial"},
        {ExameSyslab.TAG_DESCRICAO_MATERIAL, "descricaomaterial", "nomematerial"},
        {ExameSyslab.TAG_COD_FORMULARIO, "codformulario", "codigoformulario", "formulario"},
        {ExameSyslab.TAG_DESCRICAO_FORMULARIO, "descricaoformulario", "nomeformulario"},
        {ExameSyslab.TAG_MNEMONICO_CAMPO, "mnemonicocampo", "codigocampo", "campo"},
        {ExameSyslab.TAG_DESCRICAO_CAMPO, "descricaocampo", "nomecampo"},
    };

    /**
     * Substitui os exames do laboratório pelos do arquivo e regrava o XML dos exames relacionados
     * que continuam no arquivo; os relacionados que saíram ficam sem XML. Retorna os exames que
     * existiam e não vieram no arquivo, chaveados por exame|material. Erros sobem para a tela
     * (pai), que mostra a mensagem; aqui só a transação é desfeita.
     */
    public static Map<String, ExameSyslab> importarExamesSyslab(String arquivo, int codigoLabExterno, JProgressBar progress, Component pai) throws Exception {
        Map<String, ExameSyslab> examesNovos = lerExames(arquivo);
        Map<String, ExameSyslab> examesExcluidos = new LinkedHashMap<>();

        if (examesNovos.isEmpty()) {
            throw new Exception("Nenhum exame encontrado na aba TabelaCompleta.");
        }

        // o XML de cada exame é montado uma vez só
        Map<String, String> xmlNovos = new HashMap<>();
        for (Map.Entry<String, ExameSyslab> e : examesNovos.entrySet()) {
            xmlNovos.put(e.getKey(), e.getValue().getXml());
        }

        Statement st = Conexao.getStatement();
        try {
            Map<String, ExameSyslab> examesAntigos = carregarExames(st, codigoLabExterno);
            Map<String, ExameSyslab> relacionados = carregarRelacionados(st, codigoLabExterno);

            IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, IntegracaoLabExternoUtil.PROTOCOLO_SYSLAB);

            if (progress != null) {
                progress.setMaximum(examesNovos.size() + relacionados.size());
                progress.setValue(0);
            }

            for (Map.Entry<String, ExameSyslab> e : examesNovos.entrySet()) {
                if (progress != null) {
                    progress.setValue(progress.getValue() + 1);
                }
                ExameSyslab exame = e.getValue();
                IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, IntegracaoLabExternoUtil.PROTOCOLO_SYSLAB,
                        exame.getCodigoExame(), exame.getDescricaoExame(), exame.getMaterial(), xmlNovos.get(e.getKey()));
            }

            // relacionamentos: novo XML para os que continuam, nenhum para os que saíram
            for (ExameSyslab rel : relacionados.values()) {
                if (progress != null) {
                    progress.setValue(progress.getValue() + 1);
                }
                String chave = chave(rel.getCodigoExame(), rel.getMaterial());
                IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, rel.getExameEvtevex(),
                        Integer.valueOf(rel.getMaterialEvtevex()), xmlNovos.get(chave));
            }

            for (Map.Entry<String, ExameSyslab> e : examesAntigos.entrySet()) {
                if (!examesNovos.containsKey(e.getKey())) {
                    examesExcluidos.put(e.getKey(), e.getValue());
                }
            }

            Conexao.arquivaSQL();
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
            }
            throw e;
        } finally {
            Conexao.fecharStatement(st);
        }
        return examesExcluidos;
    }

    /**
     * Monta os exames a partir das linhas; linhas do mesmo exame e material somam campos.
     */
    static Map<String, ExameSyslab> lerExames(String arquivo) throws Exception {
        Map<String, ExameSyslab> exames = new LinkedHashMap<>();
        String[] linhas = arquivo == null ? new String[0] : arquivo.split("\r?\n");
        if (linhas.length == 0 || Funcoes.textoVazio(linhas[0])) {
            return exames;
        }

        int[] indices = localizarColunas(linhas[0].split(SEPARADOR, -1));
        if (indices[0] < 0) {
            throw new Exception("Coluna do código do exame não encontrada no cabeçalho da aba TabelaCompleta.");
        }

        for (int i = 1; i < linhas.length; i++) {
            String[] celulas = linhas[i].split(SEPARADOR, -1);
            String codigo = valor(celulas, indices[0]);
            if (Funcoes.textoVazio(codigo)) {
                continue;
            }
            String material = valor(celulas, indices[2]);
            String chave = chave(codigo, material);
            ExameSyslab exame = exames.get(chave);
            if (exame == null) {
                exame = new ExameSyslab(codigo, valor(celulas, indices[1]), material, valor(celulas, indices[3]),
                        valor(celulas, indices[4]), valor(celulas, indices[5]));
                exames.put(chave, exame);
            }
            String campo = valor(celulas, indices[6]);
            if (!Funcoes.textoVazio(campo)) {
                exame.addCampoRelacionamento(campo, valor(celulas, indices[7]));
            }
        }
        return exames;
    }

    /**
     * Posição de cada dado de COLUNAS no cabeçalho; -1 quando a coluna não existe.
     */
    private static int[] localizarColunas(String[] cabecalho) {
        int[] indices = new int[COLUNAS.length];
        for (int c = 0; c < COLUNAS.length; c++) {
            indices[c] = -1;
            for (int i = 0; i < cabecalho.length && indices[c] < 0; i++) {
                String nome = normalizar(cabecalho[i]);
                for (String aceito : COLUNAS[c]) {
                    if (nome.equals(normalizar(aceito))) {
                        indices[c] = i;
                        break;
                    }
                }
            }
        }
        return indices;
    }

    private static String normalizar(String texto) {
        return StringUtil.removerAcentos(texto == null ? "" : texto).toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /**
     * Célula sem espaços nas pontas; número lido como "123.0" volta a "123".
     */
    private static String valor(String[] celulas, int indice) {
        if (indice < 0 || indice >= celulas.length) {
            return "";
        }
        String valor = celulas[indice].trim();
        return valor.matches("-?\\d+\\.0") ? valor.substring(0, valor.length() - 2) : valor;
    }

    static String chave(String codigoExame, String material) {
        return StringUtil.notNull(codigoExame) + "|" + StringUtil.notNull(material);
    }

    private static Map<String, ExameSyslab> carregarExames(Statement st, int codigoLabExterno) throws SQLException {
        Map<String, ExameSyslab> exames = new HashMap<>();
        PreparedStatement ps = st.getConnection().prepareStatement("select sys_codexame, sys_descricaoexame, sys_codmaterial, sys_xml from examessyslab where fil_codigo = ? and lae_codigo = ?");
        try {
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            ps.setInt(2, codigoLabExterno);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                ExameSyslab exame = new ExameSyslab(rs.getString("sys_xml"));
                exame.setCodigoExame(rs.getString("sys_codexame"));
                exame.setDescricaoExame(rs.getString("sys_descricaoexame"));
                exame.setMaterial(rs.getString("sys_codmaterial"));
                exames.put(chave(exame.getCodigoExame(), exame.getMaterial()), exame);
            }
        } finally {
            ps.close();
        }
        return exames;
    }

    /**
     * Exames do Evtevex relacionados a um exame deste laboratório, chaveados pelo exame e material
     * do Syslab gravados no relacionamento.
     */
    private static Map<String, ExameSyslab> carregarRelacionados(Statement st, int codigoLabExterno) throws SQLException {
        Map<String, ExameSyslab> exames = new HashMap<>();
        StringBuilder sql = new StringBuilder("select exa_codigo, mco_codigo, lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
        sql.append("where fil_codigo = ? and lae_codigo = ? and ele_xmllabexterno is not null and ele_xmllabexterno <> ''");
        PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
        try {
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            ps.setInt(2, codigoLabExterno);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                if (ExameSyslab.isXmlValido(rs.getString("ele_xmllabexterno"))) {
                    ExameSyslab exame = new ExameSyslab(rs);
                    exames.put(rs.getString("exa_codigo") + "|" + rs.getString("mco_codigo"), exame);
                }
            }
        } finally {
            ps.close();
        }
        return exames;
    }
}
