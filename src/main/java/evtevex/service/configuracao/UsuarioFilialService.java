/*
 * Thin façade over UsuarioFilialDao: each method builds a fresh DAO and forwards its arguments, so
 * no state is kept between calls.
 */
package evtevex.service.configuracao;

import evtevex.model.dao.configuracao.UsuarioFilialDao;
import evtevex.model.vo.configuracao.UsuarioFilialVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class UsuarioFilialService {

    public void inserirAcessos(UsuarioFilialVO usuarioFilialVO, String filialPadrao) throws Exception
    {
        UsuarioFilialDao usuarioFilialDao = new UsuarioFilialDao();
        usuarioFilialDao.inserirAcessos(usuarioFilialVO, filialPadrao);
    }

    public void deletarAcessos(UsuarioFilialVO usuarioFilialVO, String filialPadrao) throws Exception
    {
        UsuarioFilialDao usuarioFilialDao = new UsuarioFilialDao();
        usuarioFilialDao.deletarAcessosAtuais(usuarioFilialVO, filialPadrao);
    }

    /**
     * Runs on the Statement supplied by the caller, so opening, reusing and closing that statement
     * and its connection remain the caller's job.
     */
    public ArrayList<Integer> buscaFiliaisPermitidas(Statement st, String usuario) throws SQLException
    {
        UsuarioFilialDao usuarioFilialDao = new UsuarioFilialDao();
        return usuarioFilialDao.filiaisPermitidas(st, usuario);
    }
}
