/*
 * Records one password-history row for a user, stamped with the database's current time, then logs
 * the same insert text once per branch returned by IntegracaoUtil for integration.
 */
package evtevex.model.dao.configuracao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.model.vo.configuracao.UsuarioSenhasVO;
import evtevex.util.StringUtil;

import java.sql.Statement;

public class UsuarioSenhasDao
{

    //grava o histórico de senha do usuario
    public void inserir(UsuarioSenhasVO usuario, String filialPadrao) throws Exception
    {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        buf.append("insert into usuariosenhas(usr_codigo, usn_datahora, usn_senha) values (");
        buf.append(StringUtil.textoDBEscape(usuario.getUsrCodigo())).append(",");
        // The timestamp comes from the database server through current_timestamp, not from the
        // client clock.
        buf.append("current_timestamp,");
        buf.append("'");
        // The password is converted with String.valueOf, passed through textoDB and placed between
        // the literal quotes appended around it.
        buf.append(StringUtil.textoDB(String.valueOf(usuario.getUsnSenha()))).append("')");

        Conexao.execute(filialPadrao, st, buf.toString());
        String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);

        for (String filial : filiaisIntegracao)
        {
            IntegracaoUtil.insereComandoLog(st, filialPadrao, filial, buf.toString());
        }

    }
}
