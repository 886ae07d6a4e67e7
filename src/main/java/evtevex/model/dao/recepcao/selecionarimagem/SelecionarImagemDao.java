/*
 * Reads and writes images and PDFs attached to patients (pacienteimagens) and to requests
 * (requisicaoimagens), building each SQL statement as text before handing it to Conexao. Numeric
 * inputs pass through numero or listaNumeros, which parse them as longs, and text inputs pass
 * through StringUtil.textoDBEscape before being appended. The two listing methods return value
 * objects without the image column, which is read separately through retornaImagem, retornaImagens
 * or retornaPdf. getCodigosNotasSemImagensObrigatorias reports the note codes whose requests lack
 * a required image type.
 */
package evtevex.model.dao.recepcao.selecionarimagem;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.selecionarimagem.PacienteImagensVO;
import evtevex.model.vo.recepcao.selecionarimagem.RequisicaoImagensVO;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelecionarImagemDao {

    //deleta uma imagem de requisicao
    public void deleteRequisicaoImagem(String codigoFilial, String rimCodigo) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("delete from requisicaoimagens ");
        // The branch filter uses Variaveis.filialPadrao, while codigoFilial is only handed to
        // Conexao.executeUpdate. rimCodigo must parse as a long, or numero throws
        // NumberFormatException before anything runs.
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("  and rim_codigo = ").append(numero(rimCodigo));
        Conexao.executeUpdate(codigoFilial, st, buf);
    }

    //deleta uma imagem de paciente
    public void deletePacienteImagens(String codigoFilial, String rimCodigo) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("delete from pacienteimagens ");
        // The value passed as rimCodigo is matched against pim_codigo, and the branch again comes
        // from Variaveis.filialPadrao rather than from codigoFilial.
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("  and pim_codigo = ").append(numero(rimCodigo));
        Conexao.executeUpdate(codigoFilial, st, buf);
    }

    //insere uma imagem de requisicao
    public void inserirRequisicaoImagem(String codigoFilial, String requisicao, String descricaoImagem, String tipoOperacao, String imagem, String extensaoImagem) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("insert into requisicaoimagens(fil_codigo, req_codigo, rim_descricao, rim_tipo, ");
        buf.append("rim_datahora, usr_codigo, rim_imagem, rim_extensao) values (");
        buf.append(numero(codigoFilial)).append(", ");
        buf.append(numero(requisicao)).append(", ");
        buf.append(StringUtil.textoDBEscape(descricaoImagem)).append(", ");
        buf.append(StringUtil.textoDBEscape(tipoOperacao)).append(", ");
        // The timestamp is the client's current time written as quoted text, and usr_codigo is
        // taken from Variaveis.login rather than from a parameter.
        buf.append("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("', ");
        buf.append(StringUtil.textoDBEscape(Variaveis.login)).append(", ");
        buf.append(StringUtil.textoDBEscape(imagem)).append(", ");
        buf.append(StringUtil.textoDBEscape(extensaoImagem)).append(")");
        // Values are appended in the same order as the column list above, so adding a column means
        // adding its value at the matching position.
        Conexao.executeUpdate(codigoFilial, st, buf);
    }

    //insere uma imagem do paciente
    public void inserirPacienteImagem(String codigoFilial, String paciente,
            String descricaoImagem, String imagem) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("insert into pacienteimagens(fil_codigo, pac_codigo, pim_descricao, ");
        buf.append("pim_datahora, usr_codigo, pim_imagem) values (");
        buf.append(numero(codigoFilial)).append(", ");
        buf.append(numero(paciente)).append(", ");
        buf.append(StringUtil.textoDBEscape(descricaoImagem)).append(", ");
        // As in inserirRequisicaoImagem, the time and user come from the client clock and
        // Variaveis.login; this table has no type or extension column.
        buf.append("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("', ");
        buf.append(StringUtil.textoDBEscape(Variaveis.login)).append(", ");
        buf.append(StringUtil.textoDBEscape(imagem)).append(")");
        Conexao.executeUpdate(codigoFilial, st, buf);
    }

    //SETA PACIENTE
    public List<PacienteImagensVO> setPaciente(PacienteImagensVO pacienteImagensVO) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select pim_codigo, pim_descricao, pim_datahora, usr_codigo ");
        buf.append("from pacienteimagens ");
        // The branch and patient codes are appended as the VO getters return them, without passing
        // through numero. No matching rows yields an empty list.
        buf.append("where fil_codigo = ").append(pacienteImagensVO.getFilial().getCodigo());
        buf.append("  and pac_codigo = ").append(pacienteImagensVO.getPacienteVO().getCodigo());
        buf.append(" order by pim_descricao ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);
        List<PacienteImagensVO> listaPacientes = new ArrayList<PacienteImagensVO>();

        while (rs.next()) {
            PacienteImagensVO pacienteImagens = new PacienteImagensVO();
            pacienteImagens.setPimCodigo(rs.getString("pim_codigo"));
            pacienteImagens.setPimDescricao(rs.getString("pim_descricao"));
            // The timestamp is turned into display text here, so callers receive a formatted
            // string rather than a date.
            pacienteImagens.setPimDataHora(Funcoes.formataData("dd/MM/yyyy kk:mm", rs.getTimestamp("pim_datahora")));
            // Only the user code is filled in; the other UsuarioVO fields keep whatever defaults
            // the class gives them.
            UsuarioVO usuarioVO = new UsuarioVO();
            usuarioVO.setCodigo(rs.getString("usr_codigo"));
            pacienteImagens.setUsuarioVO(usuarioVO);
            listaPacientes.add(pacienteImagens);
        }

        return listaPacientes;
    }

    //SETA REQUISICAO
    public List<RequisicaoImagensVO> setRequisicao(RequisicaoImagensVO requisicaoImagensVO) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select rim_codigo, rim_descricao, rim_tipo, rim_datahora, usr_codigo, rim_extensao ");
        buf.append("from requisicaoimagens ");
        buf.append("where fil_codigo = ").append(requisicaoImagensVO.getFilial().getCodigo());
        buf.append("  and req_codigo = ").append(requisicaoImagensVO.getRequisicaoVO().getCodigo());
        buf.append(" order by rim_descricao ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);
        List<RequisicaoImagensVO> listaRequisicao = new ArrayList<RequisicaoImagensVO>();


        while (rs.next()) {
            RequisicaoImagensVO requisicaoImagens = new RequisicaoImagensVO();
            requisicaoImagens.setRimCodigo(rs.getString("rim_codigo"));
            requisicaoImagens.setRimDescricao(rs.getString("rim_descricao"));
            requisicaoImagens.setRimTipo(rs.getString("rim_tipo"));
            requisicaoImagens.setRimDataHora(Funcoes.formataData("dd/MM/yyyy kk:mm", rs.getTimestamp("rim_datahora")));
            UsuarioVO usuarioVO = new UsuarioVO();
            usuarioVO.setCodigo(rs.getString("usr_codigo"));
            requisicaoImagens.setUsuarioVO(usuarioVO);
            // The extension is carried along so callers can tell PDFs from pictures, the same
            // split that retornaImagens and retornaPdf apply on the database side.
            requisicaoImagens.setExtensaoDoArquivo(rs.getString("rim_extensao"));
            listaRequisicao.add(requisicaoImagens);
        }

        return listaRequisicao;
    }

    //RETORNA A IMAGEM DA REQUISICAO PARA O VISUALIZADOR DE IMAGENS
    public String retornaImagem(String codigoFilial, String rimCodigo) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select rim_imagem, rim_extensao ");
        buf.append("from requisicaoimagens ");
        buf.append("where fil_codigo = ").append(numero(codigoFilial));
        buf.append("  and rim_codigo = ").append(numero(rimCodigo));
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);
        // Returns rim_imagem from the first matching row, or null when no row has that branch and
        // image code.
        if (rs.next()) {
            return rs.getString(1);
        } else {
            return null;
        }
    }

    //RETORNA UM ARRAY DE IMAGEM
    public String[] retornaImagens(String codigoFilial, String codigoRequisicao, String[] tiposImagem) throws SQLException {
        // Starts as a zero-length array, so a request with no matching rows yields an empty array
        // rather than null.
        String imagens[] = new String[0];
        StringBuilder buf = new StringBuilder();
        buf.append("select rim_imagem ");
        buf.append("from requisicaoimagens ");
        buf.append("where fil_codigo = ").append(numero(codigoFilial));
        buf.append("  and req_codigo = ").append(numero(codigoRequisicao));
        // Only the exact spellings 'PDF' and 'pdf' are excluded here. retornaPdf selects exactly
        // those two spellings.
        buf.append("  and (rim_extensao <> 'PDF' and rim_extensao <> 'pdf') ");

        // The type filter and the ordering by rim_tipo are added only when tiposImagem is present.
        // Otherwise every non-PDF file of the request is returned in the database's own order.
        if (!Funcoes.objectIsNull(
                tiposImagem)) {
            buf.append(" and rim_tipo in (");
            StringBuilder bufferTipo = new StringBuilder();

            for (String tipo : tiposImagem) {
                // The separator goes only between items, so two types give "in (t1, t2)", each
                // escaped by textoDBEscape.
                if (!bufferTipo.toString().isEmpty()) {
                    bufferTipo.append(", ");
                }

                bufferTipo.append(StringUtil.textoDBEscape(tipo));
            }

            buf.append(bufferTipo).append(") ");
            buf.append("order by rim_tipo asc");
        }

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);

        while (rs.next()) {
            // Each row grows the result by one element through ArraysUtil.concatenar, keeping the
            // order the query returns.
            imagens = ArraysUtil.concatenar(imagens, new String[]{rs.getString(1)});
        }

        return imagens;
    }

    //RETORNA UM ARRAY DE PDF
    public String[] retornaPdf(String codigoFilial, String codigoRequisicao, String[] tiposImagem) throws SQLException {
        // Same as retornaImagens with the extension test inverted. Together the two methods divide
        // a request's files between pictures and PDFs.
        String pdf[] = new String[0];
        StringBuilder buf = new StringBuilder();
        buf.append("select rim_imagem ");
        buf.append("from requisicaoimagens ");
        buf.append("where fil_codigo = ").append(numero(codigoFilial));
        buf.append("  and req_codigo = ").append(numero(codigoRequisicao));
        buf.append("  and (rim_extensao = 'pdf' or rim_extensao = 'PDF') ");

        if (!Funcoes.objectIsNull(
                tiposImagem)) {
            buf.append(" and rim_tipo in (");
            StringBuilder bufferTipo = new StringBuilder();

            for (String tipo : tiposImagem) {
                if (!bufferTipo.toString().isEmpty()) {
                    bufferTipo.append(", ");
                }

                bufferTipo.append(StringUtil.textoDBEscape(tipo));
            }

            buf.append(bufferTipo).append(") ");
            buf.append("order by rim_tipo asc");
        }

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);

        while (rs.next()) {
            pdf = ArraysUtil.concatenar(pdf, new String[]{rs.getString(1)});
        }

        return pdf;
    }

    /**
     * Only description and type change; the stored image, timestamp and user stay as they were at
     * insert. The row is matched by branch, request and image code together.
     */
    public void atualizarRequisicaoImagem(String codigoFilial, String codigoRequisicao,
            String descricaoImagem, String tipoOperacao, String codigoImagem) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        buf.append("update requisicaoimagens set ");
        buf.append("rim_descricao = ").append(StringUtil.textoDBEscape(descricaoImagem)).append(", ");
        buf.append("rim_tipo = ").append(StringUtil.textoDBEscape(tipoOperacao)).append(" ");
        buf.append("where fil_codigo = ").append(numero(codigoFilial));
        buf.append(" and req_codigo = ").append(numero(codigoRequisicao));
        buf.append(" and rim_codigo = ").append(numero(codigoImagem));

        Conexao.executeUpdate(codigoFilial, st, buf);
    }

    /**
     * Returns a comma-separated list of note codes, or an empty string when every note has all
     * required types.
     */
    public String getCodigosNotasSemImagensObrigatorias(String codigoFilial, String codigosRequisicoes, String[] tipoObrigatorio) throws SQLException {
        StringBuilder codigosNotas = new StringBuilder();
        StringBuilder bufferSQL = new StringBuilder();

        StringBuilder bufferTipo = new StringBuilder();

        bufferSQL.append("select distinct case when ");

        // Builds one condition per required type, joined by OR. Each condition is true when a
        // note's joined rows hold no image of that type, so a note counts as incomplete if any
        // single type is missing.
        for (String tipo : tipoObrigatorio) {
            if (!bufferTipo.toString().isEmpty()) {
                bufferTipo.append(" OR ");
            }

            bufferTipo.append("sum(case when rim.rim_tipo = ");
            bufferTipo.append(StringUtil.textoDBEscape(tipo));
            bufferTipo.append(" then 1 else 0 end) = 0");
        }

        bufferSQL.append(bufferTipo);
        // Complete notes map to 0, and the loop below drops that value.
        bufferSQL.append(" then fer.fer_notaipergs else 0 end as codigo_nota ");
        bufferSQL.append("from faturaexamerequisicao fer ");
        // The left join keeps notes whose requests have no images at all. Their sums are 0 because
        // rim_tipo is null, so such notes are reported as incomplete.
        bufferSQL.append("left join requisicaoimagens rim ");
        bufferSQL.append("on rim.fil_codigo = fer.fil_codigo ");
        bufferSQL.append("and rim.req_codigo = fer.req_codigo ");
        bufferSQL.append("where fer.fil_codigo = ").append(numero(codigoFilial));
        bufferSQL.append(" and fer.req_codigo in (").append(listaNumeros(codigosRequisicoes)).append(") ");
        // Grouping by the note lets one note that spans several requests be judged on all of their
        // images together.
        bufferSQL.append("group by fer.fer_notaipergs ");
        bufferSQL.append("order by codigo_nota asc");


        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), bufferSQL);

        // With required types A and B, note 15 having only A images and note 22 having both give
        // rows 0 and 15. The result is then "15"; if both notes were incomplete it would be "15,
        // 22".
        while (rs.next()) {
            if (rs.getInt("codigo_nota") != 0) {
                if (!codigosNotas.toString().isEmpty()) {
                    codigosNotas.append(", ");
                }

                codigosNotas.append(rs.getInt("codigo_nota"));
            }
        }

        return codigosNotas.toString();
    }

    /**
     * Normalises a numeric code for direct insertion into SQL. Null becomes the literal null, and
     * surrounding spaces and leading zeros are dropped, so " 007 " becomes "7". Text that is not a
     * valid long throws NumberFormatException.
     */
    private static String numero(String valor) {
        if (valor == null) {
            return "null";
        }
        return Long.toString(Long.parseLong(valor.trim()));
    }

    /**
     * Splits on commas, skips blank pieces and runs numero on each remaining piece, so "3, ,5"
     * becomes "3, 5". Null becomes the literal null, and input with no non-blank piece becomes an
     * empty string.
     */
    private static String listaNumeros(String valores) {
        if (valores == null) {
            return "null";
        }
        StringBuilder lista = new StringBuilder();
        for (String valor : valores.split(",")) {
            if (!valor.trim().isEmpty()) {
                if (lista.length() > 0) {
                    lista.append(", ");
                }
                lista.append(numero(valor));
            }
        }
        return lista.toString();
    }
}
