/*
 * Maintains the table linking users to the branches they may access, and reads those links back.
 * Each write method builds its SQL text, runs it through Conexao with the default branch, then
 * hands the same StringBuilder to integracaoFiliais. That method records the exact text in the
 * integration log once for every branch IntegracaoUtil reports. Deleting matches the user code
 * case-insensitively, while filiaisPermitidas compares it exactly.
 */
package evtevex.model.dao.configuracao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.model.vo.configuracao.UsuarioFilialVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class UsuarioFilialDao
{

    //GRAVA AS FILIAIS PERMITIDAS AO USUÁRIO
    public void inserirAcessos(UsuarioFilialVO usuarioFilialVO, String filialPadrao) throws Exception
    {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        buf.append("insert into usuariofilial (usr_codigo, fil_codigo) values (");
        buf.append(StringUtil.textoDBEscape(usuarioFilialVO.getUsrCodigo())).append(",");
        buf.append(usuarioFilialVO.getFilCodigo()).append(")");

        // The statement runs before it is logged, so a failing update throws and no log entries
        // are written for it.
        Conexao.executeUpdate(filialPadrao, st, buf.toString(), true);
        integracaoFiliais(st, buf, filialPadrao);

    }

    //deleta os acessos atuais
    public void deletarAcessosAtuais(UsuarioFilialVO usuarioFilialVO, String filialPadrao) throws Exception
    {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.delete(0, buf.length());

        buf.append("delete from usuariofilial where");
        buf.append(" upper(usr_codigo)=upper(");
        buf.append(StringUtil.textoDBEscape(usuarioFilialVO.getUsrCodigo())).append(")");

        Conexao.executeUpdate(filialPadrao, st, buf.toString(), true);

        // buf still holds the complete delete text here, and that text is what gets logged.
        integracaoFiliais(st, buf, filialPadrao);

    }

    /**
     * Logs buf's current text once per integration branch, and an empty array logs nothing, so the
     * caller must pass buf only after the SQL is complete.
     */
    private void integracaoFiliais(Statement st, StringBuilder buf, String filialPadrao) throws Exception
    {
        String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);

        for (String filial : filiaisIntegracao)
        {
            IntegracaoUtil.insereComandoLog(st, filialPadrao, filial, buf.toString());
        }
    }

    public ArrayList<Integer> filiaisPermitidas(Statement st, String usuario) throws SQLException
    {
        ArrayList<Integer> retorno = new ArrayList<Integer>();
        // A null statement yields an empty list instead of an exception.
        if (null != st)
        {
            int index = 1;
            StringBuilder buf = new StringBuilder();
            ResultSet rs;
            buf.append("select fil_codigo from usuariofilial ")
            .append(" where usr_codigo = ")
            .append(StringUtil.textoDBEscape(usuario));

            rs = Conexao.executeQuery(st, buf);

            // if existe dados
            while (rs.next())
            {
                // index is 1, the single selected column fil_codigo; each row adds one branch
                // code, duplicates included.
                retorno.add(rs.getInt(index));
            }
            rs.close();
        }

        return retorno;
    }
}
