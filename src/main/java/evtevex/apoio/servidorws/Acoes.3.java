package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;

/**
 * Each public method takes and returns a ParametroSet. Methods that read "chave" build an Apoiado
 * from it, and its filial code, filial type and code limit every query below. Statements are
 * always closed in finally blocks, even when a query or parse step throws.
 */
public class Acoes {

    private Conexao conexao;
    /**
     * Path of the file sent by getImagemSuporte. When it is textually empty by Funcoes.textoVazio,
     * the image is reported as inexistente.
     */
    private String imagemSuporte;

    /**
     * Returns "unidades" for any filial type. On the first connection the whole table for the
     * filial is read. Otherwise only the entries in the text returned by getOperacao are listed.
     */
    public ParametroSet getUnidadesMedida(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        List<ParametroSet> unidades = new ArrayList<>();

        Statement st = conexao.getStatement();
        // st2 is opened on both paths but only passed to getOperacao. It is still closed in
        // finally.
        Statement st2 = conexao.getStatement();

        try {

            if (primeiraConexao) {

                String sql = "select unm_codigo, unm_descricao from unidademedida where fil_codigo = " + apoiado.getCodigoFilial();
                ResultSet rs = conexao.executeQuery(st, sql);
                while (rs.next()) {
                    ParametroSet unidade = new ParametroSet();
                    unidade.setString("codigo", rs.getString("unm_codigo"));
                    unidade.setString("descricao", rs.getString("unm_descricao"));
                    unidades.add(unidade);
                }

            } else {

                String op = getOperacao(st, st2, apoiado, "unidademedida", false);
                // Each "unidademedida" entry holds "campo" items with nome/valor pairs. Names
                // other than the two below are ignored, and a missing name leaves its key unset.
                for (String s : StringUtil.getValores(op, "unidademedida")) {
                    ParametroSet unidade = new ParametroSet();
                    for (String c : StringUtil.getValores(s, "campo")) {
                        String campo = StringUtil.getValor(c, "nome");
                        String valor = StringUtil.getValor(c, "valor");
                        if (campo.equalsIgnoreCase("unm_codigo")) {
                            unidade.setString("codigo", valor);
                        } else if (campo.equalsIgnoreCase("unm_descricao")) {
                            unidade.setString("descricao", valor);
                        }
                    }
                    unidades.add(unidade);
                }
                // Reached only after every entry parsed, so an exception in the loop skips
                // arquivaSQL.
                conexao.arquivaSQL();
            }

        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }

        paramRetorno.setListParam("unidades", unidades);
        return paramRetorno;
    }

    /**
     * Only filial type "A" gets a "responsaveis" list. Other types get an empty ParametroSet with
     * no key at all.
     */
    public ParametroSet getResponsaveis(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));

        ParametroSet paramRetorno = new ParametroSet();
        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {

            List<ParametroSet> responsaveis = new ArrayList<>();
            StringBuilder bui = new StringBuilder();

            Statement st = conexao.getStatement();
            try {

                bui.setLength(0);
                // Only links flagged pen_responsavel are returned. The left join gives a null
                // "nome" when the entidade row is absent.
                bui.append("select a.ent_codigo, b.ent_razaosocial from pacienteentidade a");
                bui.append(" left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codigo = b.ent_codigo");
                bui.append(" where a.pac_codigo = ").append(apoiado.getCodigo());
                bui.append(" and a.pen_responsavel = true and a.fil_codigo = ").append(apoiado.getCodigoFilial());
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                while (rs.next()) {

                    ParametroSet resp = new ParametroSet();
                    resp.setInt("codigo", rs.getInt("ent_codigo"));
                    resp.setString("nome", rs.getString("ent_razaosocial"));
                    responsaveis.add(resp);
                }

            } finally {
                conexao.fecharStatement(st);
            }
            paramRetorno.setListParam("responsaveis", responsaveis);
        }

        return paramRetorno;
    }

    public ParametroSet getEmbalagens(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        // Type "A" only, as in getResponsaveis. Here "codigo" is an int on both paths.
        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {

            List<ParametroSet> embalagens = new ArrayList<>();
            StringBuilder bui = new StringBuilder();

            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            try {

                if (primeiraConexao) {

                    bui.setLength(0);
                    bui.append("select emb_codigo, emb_descricao from embalagemproduto");
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    ResultSet rs = conexao.executeQuery(st, bui.toString());
                    while (rs.next()) {

                        ParametroSet emb = new ParametroSet();
                        emb.setInt("codigo", rs.getInt("emb_codigo"));
                        emb.setString("descricao", rs.getString("emb_descricao"));
                        embalagens.add(emb);
                    }

                } else {

                    String op = getOperacao(st, st2, apoiado, "embalagemproduto", false);
                    for (String s : StringUtil.getValores(op, "embalagemproduto")) {
                        ParametroSet emb = new ParametroSet();
                        for (String c : StringUtil.getValores(s, "campo")) {
                            String campo = StringUtil.getValor(c, "nome");
                            String valor = StringUtil.getValor(c, "valor");
                            if (campo.equalsIgnoreCase("emb_codigo")) {
                                // Integer.valueOf throws on a non-numeric valor. That aborts the
                                // call before arquivaSQL and drops every entry.
                                emb.setInt("codigo", Integer.valueOf(valor));
                            } else if (campo.equalsIgnoreCase("emb_descricao")) {
                                emb.setString("descricao", valor);
                            }
                        }
                        embalagens.add(emb);
                    }
                    conexao.arquivaSQL();
                }

            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
            paramRetorno.setListParam("embalagens", embalagens);
        }

        return paramRetorno;
    }

    public ParametroSet getColetas(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        // Type "A" only. "codigo" stays a string on both paths.
        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {

            List<ParametroSet> coletas = new ArrayList<>();
            StringBuilder bui = new StringBuilder();

            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            try {

                if (primeiraConexao) {

                    bui.setLength(0);
                    bui.append("select col_codigo, col_descricao from coletas");
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    ResultSet rs = conexao.executeQuery(st, bui.toString());
                    while (rs.next()) {

                        ParametroSet coleta = new ParametroSet();
                        coleta.setString("codigo", rs.getString("col_codigo"));
                        coleta.setString("descricao", rs.getString("col_descricao"));
                        coletas.add(coleta);
                    }

                } else {

                    String op = getOperacao(st, st2, apoiado, "coletas", false);
                    for (String s : StringUtil.getValores(op, "coletas")) {
                        ParametroSet coleta = new ParametroSet();
                        for (String c : StringUtil.getValores(s, "campo")) {
                            String campo = StringUtil.getValor(c, "nome");
                            String valor = StringUtil.getValor(c, "valor");
                            if (campo.equalsIgnoreCase("col_codigo")) {
                                coleta.setString("codigo", valor);
                            } else if (campo.equalsIgnoreCase("col_descricao")) {
                                coleta.setString("descricao", valor);
                            }
                        }
                        coletas.add(coleta);
                    }
                    conexao.arquivaSQL();
                }

            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
            paramRetorno.setListParam("coletas", coletas);
        }

        return paramRetorno;
    }

    public ParametroSet getEntidades(ParametroSet param) {
        ParametroSet paramRetorno = new ParametroSet();
        return paramRetorno;
    }

    public ParametroSet getDestinos(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        // Type "A" only. The flag tells whether the destination asks for "solicitaPrp".
        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {

            List<ParametroSet> destinos = new ArrayList<>();
            StringBuilder bui = new StringBuilder();

            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            try {

                if (primeiraConexao) {

                    bui.setLength(0);
                    bui.append("select des_codigo, des_descricao, des_solicitarprp from destino");
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    ResultSet rs = conexao.executeQuery(st, bui.toString());
                    while (rs.next()) {

                        ParametroSet destino = new ParametroSet();
                        destino.setString("codigo", rs.getString("des_codigo"));
                        destino.setString("descricao", rs.getString("des_descricao"));
                        destino.setBoolean("solicitaPrp", rs.getBoolean("des_solicitarprp"));
                        destinos.add(destino);
                    }

                } else {

                    String op = getOperacao(st, st2, apoiado, "destinos", false);
                    for (String s : StringUtil.getValores(op, "destinos")) {
                        ParametroSet destino = new ParametroSet();
                        for (String c : StringUtil.getValores(s, "campo")) {
                            String campo = StringUtil.getValor(c, "nome");
                            String valor = StringUtil.getValor(c, "valor");
                            if (campo.equalsIgnoreCase("des_codigo")) {
                                // Integer.valueOf throws on non-numeric valor, aborting the call
                                // before arquivaSQL.
                                destino.setInt("codigo", Integer.valueOf(valor));
                            } else if (campo.equalsIgnoreCase("des_descricao")) {
                                destino.setString("descricao", valor);
                            } else if (campo.equalsIgnoreCase("des_solicitarprp")) {
                                // Boolean.valueOf ignores case, so "TRUE" and "true" both give
                                // true and any other text gives false.
                                destino.setBoolean("solicitaPrp", Boolean.valueOf(valor));
                            }
                        }
                        destinos.add(destino);
                    }
                    conexao.arquivaSQL();
                }

            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
            paramRetorno.setListParam("destinos", destinos);
        }

        return paramRetorno;
    }

    /**
     * Hands out the client code in encrypted form. getFiliais expects this same value back in
     * "codigoCliente".
     */
    public ParametroSet getCodigoCliente() throws Exception {

        ParametroSet retorno = new ParametroSet();
        Statement st = conexao.getStatement();
        try {

            long codigoCliente = getCodigoCliente(st);
            retorno.setString("codigoCliente", StringUtil.encriptar(codigoCliente));

        } finally {
            conexao.fecharStatement(st);
        }
        return retorno;
    }

    public ParametroSet getFeriados(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        List<ParametroSet> feriados = new ArrayList<>();

        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();

        try {

            if (primeiraConexao) {

                String sql = "select fer_dia, fer_motivo, fer_fixo from feriados where fil_codigo = " + apoiado.getCodigoFilial();
                ResultSet rs = conexao.executeQuery(st, sql);
                while (rs.next()) {

                    ParametroSet feriado = new ParametroSet();
                    feriado.setDate("data", rs.getDate("fer_dia"));
                    feriado.setString("descricao", rs.getString("fer_motivo"));
                    feriado.setBoolean("fixo", rs.getBoolean("fer_fixo"));
                    feriados.add(feriado);
                }

            } else {
                String op = getOperacao(st, st2, apoiado, "feriados", false);
                // Entries are read under the tag "feriado" within the operation fetched for
                // "feriados".
                for (String s : StringUtil.getValores(op, "feriado")) {
                    ParametroSet feriado = new ParametroSet();
                    for (String c : StringUtil.getValores(s, "campo")) {
                        String campo = StringUtil.getValor(c, "nome");
                        String valor = StringUtil.getValor(c, "valor");
                        if (campo.equalsIgnoreCase("fer_dia")) {
                            // Dates in the operation text must be in yyyy-MM-dd form, for example
                            // 2020-12-25.
                            feriado.setDate("data", Funcoes.stringToDate("yyyy-MM-dd", valor));
                        } else if (campo.equalsIgnoreCase("fer_motivo")) {
                            feriado.setString("descricao", valor);
                        } else if (campo.equalsIgnoreCase("fer_fixo")) {
                            // Only the exact lowercase text "true" counts as fixed. "TRUE" gives
                            // false here, unlike Boolean.valueOf in getDestinos.
                            feriado.setBoolean("fixo", valor.equals("true"));
                        }
                    }
                    feriados.add(feriado);
                }
                conexao.arquivaSQL();
            }

        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }

        paramRetorno.setListParam("feriados", feriados);
        return paramRetorno;
    }

    public ParametroSet getFiliais(ParametroSet parametros) throws Exception {

        ParametroSet retorno;

        Statement st = conexao.getStatement();
        try {

            // The caller's code must decrypt to this server's own client code. On a mismatch the
            // call throws before any filial is read.
            long codigoCliente = getCodigoCliente(st);
            long codigoClienteNoApoio = StringUtil.desencriptar(parametros.getString("codigoCliente"));
            if (codigoClienteNoApoio != codigoCliente) {
                throw new Exception("Codigo do Cliente inválido");
            }

            retorno = new ParametroSet();
            List<ParametroSet> filiais = new ArrayList<>();
            // Lists only filiais flagged fil_apoio, whatever their base type.
            String sql = "select fil_codigo, fil_descricao, fil_tipobase from filiais_postocoleta where fil_apoio = true";
            ResultSet rs = conexao.executeQuery(st, sql);
            while (rs.next()) {
                ParametroSet filial = new ParametroSet();
                filial.setInt("codigo", rs.getInt("fil_codigo"));
                filial.setString("descricao", rs.getString("fil_descricao"));
                filial.setString("tipobase", rs.getString("fil_tipobase"));
                filiais.add(filial);
            }
            retorno.setListParam("filiais", filiais);

        } finally {
            conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * The result has three shapes. "inexistente" means no file is configured or found. "imagem",
     * "nome" and "modificacao" mean a new copy is sent. An empty set means the caller's copy is
     * current.
     */
    public ParametroSet getImagemSuporte(ParametroSet param) throws Exception {

        ParametroSet paramRetorno = new ParametroSet();
        File file = null;

        if (!Funcoes.textoVazio(imagemSuporte)) {
            file = new File(imagemSuporte);
        }

        if ((file != null) && (file.exists())) {
            // The image is only sent when the caller has none or its copy differs by name or modification time
            if ((param.getBoolean("semImagem")) || (!file.getName().equals(param.getString("nome"))) || (file.lastModified() != param.getLong("modificacao"))) {
                ImageIcon ib = new ImageIcon(ImageIO.read(file));
                paramRetorno.setString("imagem", new Base64().encodeAsString(ImagemUtils.imageToByte(ib.getImage())));
                // Name and modification time let the caller send them back next time, so an
                // unchanged image is not sent again.
                paramRetorno.setString("nome", file.getName());
                paramRetorno.setLong("modificacao", file.lastModified());
            }
        } else {
            paramRetorno.setBoolean("inexistente", true);
        }

        return paramRetorno;
    }

    public ParametroSet getLayout(ParametroSet param) throws Exception {

        ParametroSet paramRetorno = new ParametroSet();
        Apoiado apoiado = new Apoiado(param.getString("chave"));

        Statement st = conexao.getStatement();
        try {

            StringBuilder bui = new StringBuilder();

            // Types "C" and "V" are looked up as a convenio by con_codigo. Every other type is
            // looked up as a paciente, through that patient's convenio.
            if ((apoiado.getTipoFilial().equalsIgnoreCase("C")) || (apoiado.getTipoFilial().equalsIgnoreCase("V"))) {

                bui.append("select a.lay_codigo, b.lay_cabec, a.lay_codigoapoio, c.lay_cabec as lay_cabecapoio");
                bui.append(", a.con_apoiomudamodelo as mudaModelo");
                bui.append(" from convenios a ");
                bui.append(" left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo = b.lay_codigo");
                bui.append(" left join layout c on a.fil_codigo = c.fil_codigo and a.lay_codigoapoio = c.lay_codigo");
                bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and a.con_codigo = ").append(apoiado.getCodigo());

            } else {

                bui.append("select b.lay_codigo, c.lay_cabec, a.lay_codigoapoio, c.lay_cabec as lay_cabecapoio");
                bui.append(", a.pac_apoiomudamodelo as mudaModelo");
                bui.append(" from paciente a");
                bui.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo");
                bui.append(" left join layout c on a.fil_codigo = c.fil_codigo and b.lay_codigo = c.lay_codigo");
                bui.append(" left join layout d on a.fil_codigo = d.fil_codigo and b.lay_codigoapoio = d.lay_codigo");
                bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and a.pac_codigo = ").append(apoiado.getCodigo());
            }

            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // Only the first row is used. With no row the result has no "codigo", "layout" or
            // "permissao" key.
            if (rs.next()) {

                // The support layout, when set, takes precedence over the regular one
                int codigo = rs.getObject("lay_codigoapoio") != null ? rs.getInt("lay_codigoapoio") : rs.getInt("lay_codigo");
                String layout = rs.getObject("lay_codigoapoio") != null ? rs.getString("lay_cabecapoio") : rs.getString("lay_cabec");
                String permissao = rs.getString("mudaModelo");

                paramRetorno.setInt("codigo", codigo);
                paramRetorno.setString("layout", layout);
                paramRetorno.setString("permissao", permissao);
            }

        } finally {
            conexao.fecharStatement(st);
        }

        return paramRetorno;
    }

    public ParametroSet getMaiorCodigoRequisicao(ParametroSet param) throws Exception {

        ParametroSet paramRetorno = new ParametroSet();
        Apoiado apoiado = new Apoiado(param.getString("chave"));

        Statement st = conexao.getStatement();
        try {

            StringBuilder sql = new StringBuilder();
            // Gives the highest numeric req_codigoapoiado for this convenio or patient within the
            // filial.
            sql.append("select max(cast(req_codigoapoiado as integer)) from requisicao ");
            sql.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
            // Types "C" and "V" filter by convenio. Any other type filters by patient.
            if ((apoiado.getTipoFilial().equalsIgnoreCase("C")) || (apoiado.getTipoFilial().equalsIgnoreCase("V"))) {
                sql.append(" and con_codigo = ").append(apoiado.getCodigo());
            } else {
                sql.append(" and pac_codigo = ").append(apoiado.getCodigo());
            }
            // Empty and null codes are kept out of the rows whose codes are cast to integer.
            sql.append(" and req_codigoapoiado <> '' and req_codigoapoiado is not null ");

            ResultSet rs = conexao.executeQuery(st, sql);
            // The result is -1 unless the first row holds a numeric maximum, for example when no
            // requisition has a code yet.
            paramRetorno.setInt("requisicao", (rs.next() && Funcoes.isNumeric(rs.getString(1))) ? Integer.parseInt(rs.getString(1)) : -1);

        } finally {
            conexao.fecharStatement(st);
        }

        return paramRetorno;
    }

    public ParametroSet getMaiorCodigoPaciente(ParametroSet param) throws Exception {

        ParametroSet paramRetorno = new ParametroSet();

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        // Only types "C" and "V" get a "paciente" value. Other types receive an empty
        // ParametroSet.
        if ((apoiado.getTipoFilial().equalsIgnoreCase("C")) || (apoiado.getTipoFilial().equalsIgnoreCase("V"))) {

            Statement st = conexao.getStatement();
            try {

                StringBuilder sql = new StringBuilder();
                sql.append("select max(cast(pac_codigoapoiado as integer)) from paciente");
                sql.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                sql.append(" and con_codigo = ").append(apoiado.getCodigo());
                sql.append(" and pac_codigoapoiado  <> '' and pac_codigoapoiado  is not null");
                ResultSet rs = conexao.executeQuery(st, sql);
                // Unlike "requisicao", the value is a string and falls back to "0" rather than -1.
                paramRetorno.setString("paciente", (rs.next() && Funcoes.isNumeric(rs.getString(1))) ? rs.getString(1) : "0");

            } finally {
                conexao.fecharStatement(st);
            }
        }

        return paramRetorno;
    }
}
