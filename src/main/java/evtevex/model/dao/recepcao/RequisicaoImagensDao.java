/*
 * Reads and writes rows of the requisicaoimagens table by building SQL text from a
 * RequisicaoImagensVO and passing it to Conexao. Every row is addressed by fil_codigo and
 * req_codigo, plus rim_codigo for the delete, the update and the existence check. Each key value
 * goes through numeroSQL, which rejects non-numeric text before any statement runs. The three
 * writing methods each take a Statement from Conexao, run the update for the filial code and then
 * call Conexao.arquivaSQL. The two reading methods only query and call neither. The insert
 * supplies no rim_codigo of its own.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.model.vo.recepcao.RequisicaoImagensVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RequisicaoImagensDao {

    /**
     * Exclui uma requisição de imagens dada.
     * @param requisicaoImagemVO objeto contendo todos os dados da requisição de imagens.
     */    
    public void excluirRequisicaoImagem(RequisicaoImagensVO requisicaoImagemVO) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("delete from requisicaoimagens ");
        // All three key parts go into the where clause, so one call removes only the rows matching
        // this filial, image code and request. A null key becomes the bare word null, and in SQL a
        // comparison such as = null matches no row, so nothing is deleted.
        buf.append("where fil_codigo = ").append(numeroSQL(requisicaoImagemVO.getCodigoFilial()));
        buf.append("  and rim_codigo = ").append(numeroSQL(requisicaoImagemVO.getCodigoRequisicaoImagens()));
        buf.append("  and req_codigo = ").append(numeroSQL(requisicaoImagemVO.getCodigoRequisicao()));
        // arquivaSQL runs only after executeUpdate returns; if the update throws SQLException,
        // arquivaSQL is not reached.
        Conexao.executeUpdate(requisicaoImagemVO.getCodigoFilial(), st, buf);
        Conexao.arquivaSQL();
    }
    
    /**
     * Inserts one image row. The values are appended in the same order as the eight names in the
     * column list, so adding a column means editing the list and the appends together.
     */
    public void inserirRequisicaoImagem(RequisicaoImagensVO requisicaoImagemVO) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("insert into requisicaoimagens(fil_codigo, req_codigo, rim_descricao, rim_tipo, rim_datahora, usr_codigo, rim_imagem, rim_extensao) values (");
        buf.append(numeroSQL(requisicaoImagemVO.getCodigoFilial())).append(", ");
        buf.append(numeroSQL(requisicaoImagemVO.getCodigoRequisicao())).append(", ");
        buf.append(StringUtil.textoDBEscape(requisicaoImagemVO.getDescricaoRequisicaoImagens())).append(", ");
        // aspas simples duplicadas para não quebrar o literal SQL
        buf.append("'").append(String.valueOf(requisicaoImagemVO.getTipoOperacao()).replace("'", "''")).append("', ");
        // The timestamp is written inside quotes with the month before the day, as MM-dd-yyyy
        // HH:mm:ss.
        buf.append("'").append(Funcoes.formataData("MM-dd-yyyy HH:mm:ss", requisicaoImagemVO.getDataHora())).append("', ");
        buf.append(StringUtil.textoDBEscape(requisicaoImagemVO.getCodigoUsuario())).append(", ");
        buf.append(StringUtil.textoDBEscape(requisicaoImagemVO.getImagem())).append(", ");
        // The extension is quoted the same way as rim_tipo, with each single quote doubled; for
        // example j'pg is written as 'j''pg'.
        buf.append("'").append(String.valueOf(requisicaoImagemVO.getExtensao()).replace("'", "''")).append("')");
        Conexao.executeUpdate(requisicaoImagemVO.getCodigoFilial(), st, buf);
        Conexao.arquivaSQL();
    }   
    
    /**
     * Returns every image of one request in one filial, sorted by rim_descricao. The list is
     * empty, not null, when nothing matches. Only the filial and request code of the argument are
     * read.
     */
    public List<RequisicaoImagensVO> buscaRequisicaoImagens(RequisicaoImagensVO requisicaoImagensVO) throws SQLException {
        List<RequisicaoImagensVO> listaRequisicao = new ArrayList<RequisicaoImagensVO>();
        StringBuilder buf = new StringBuilder();
                    buf.append("select rim_codigo, rim_descricao, rim_tipo, rim_datahora, usr_codigo, rim_imagem, rim_extensao ");
                    buf.append("from requisicaoimagens ");
                    buf.append("where fil_codigo = ").append(numeroSQL(requisicaoImagensVO.getCodigoFilial()));
                    buf.append("  and req_codigo = ").append(numeroSQL(requisicaoImagensVO.getCodigoRequisicao()));
                    buf.append(" order by rim_descricao ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);
        while(rs.next()) {
            RequisicaoImagensVO requisicaoImagem = new RequisicaoImagensVO();
            // The filial and request code are copied from the argument rather than read from the
            // row, because the where clause already fixed them to these values.
            requisicaoImagem.setCodigoFilial(requisicaoImagensVO.getCodigoFilial());
            requisicaoImagem.setCodigoRequisicao(requisicaoImagensVO.getCodigoRequisicao());
            requisicaoImagem.setCodigoRequisicaoImagens(rs.getString("rim_codigo"));
            requisicaoImagem.setCodigoUsuario(rs.getString("usr_codigo"));
            requisicaoImagem.setDataHora(rs.getTimestamp("rim_datahora"));
            requisicaoImagem.setDescricaoRequisicaoImagens(rs.getString("rim_descricao"));
            requisicaoImagem.setTipoOperacao(rs.getString("rim_tipo"));
            requisicaoImagem.setImagem(rs.getString("rim_imagem"));
            requisicaoImagem.setExtensao(rs.getString("rim_extensao"));
            listaRequisicao.add(requisicaoImagem);
        }
        return listaRequisicao;
    }
    
    /**
     * Returns true only when a row with this filial, request and image code is found and its
     * rim_codigo, read as an int, is above zero. A stored code of 0 therefore gives false, just as
     * a missing row does.
     */
    public boolean requisicaoImagensCadastrado(RequisicaoImagensVO requisicaoImagensVO) throws SQLException {
        StringBuilder buf = new StringBuilder();
                    buf.append("select rim_codigo ");
                    buf.append("from requisicaoimagens ");
                    buf.append("where fil_codigo = ").append(numeroSQL(requisicaoImagensVO.getCodigoFilial()));
                    buf.append("  and req_codigo = ").append(numeroSQL(requisicaoImagensVO.getCodigoRequisicao()));
                    buf.append("  and rim_codigo = ").append(numeroSQL(requisicaoImagensVO.getCodigoRequisicaoImagens()));
                    buf.append(" order by rim_descricao ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);
        if(rs.next()) {
            return rs.getInt("rim_codigo") > 0;
        }
        return false;
    }    
    
    
    /**
     * Changes only rim_descricao and rim_tipo of the row picked by the three key parts. The image
     * data, extension, date and user stay as stored.
     */
    public void atualizarRequisicaoImagem(RequisicaoImagensVO requisicaoImagensVO) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("update requisicaoimagens set ");
        buf.append("rim_descricao = ").append(StringUtil.textoDBEscape(requisicaoImagensVO.getDescricaoRequisicaoImagens())).append(", ");
        buf.append("rim_tipo = '").append(String.valueOf(requisicaoImagensVO.getTipoOperacao()).replace("'", "''")).append("' ");
        buf.append("where fil_codigo = ").append(numeroSQL(requisicaoImagensVO.getCodigoFilial()));
        buf.append(" and req_codigo = ").append(numeroSQL(requisicaoImagensVO.getCodigoRequisicao()));
        buf.append(" and rim_codigo = ").append(numeroSQL(requisicaoImagensVO.getCodigoRequisicaoImagens()));
        Conexao.executeUpdate(requisicaoImagensVO.getCodigoFilial(), st, buf);
        Conexao.arquivaSQL();
    }

    /**
     * Turns a key value into SQL number text. A null value becomes the bare word null; otherwise
     * toString is trimmed and must parse as a BigDecimal. For example " 42 " gives 42 and "1.5E2"
     * passes unchanged. "42a" throws SQLException with the message Código numérico inválido: 42a,
     * so the statement is never built.
     */
    private static String numeroSQL(Object valor) throws SQLException {
        if (valor == null) {
            return "null";
        }
        String texto = valor.toString().trim();
        try {
            // The BigDecimal is built only to check the text. The trimmed string, not the parsed
            // value, is what gets returned.
            new BigDecimal(texto);
        } catch (NumberFormatException e) {
            throw new SQLException("Código numérico inválido: " + texto);
        }
        return texto;
    }
    
}
