/*
 * Service for branch lots. CRUD and filtered loads go through a LoteFilialDao, and
 * getRequisicoesExcluidasLote runs its own SQL to list the codes of excluded requests in one lot.
 * Unlike the other writes, insert rejects a null or wrong-typed bean with an exception and stamps
 * the given codigo on the bean before saving. The query takes a Statement from Conexao, prepares
 * its SQL on that statement's connection and closes both before returning.
 */
package evtevex.service.triagem;

import evtevex.comum.Conexao;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoLote;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.LoteFilialBean;
import evtevex.model.dao.triagem.LoteFilialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteFilialVO;
import evtevex.service.AbstractThreadService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;

/**
 * Classe por onde são feitas as regras de negócio da tabela LoteFilial
 */
public class LoteFilialService extends AbstractThreadService {

    public LoteFilialService() {
        super();
        this.dao = new LoteFilialDao();
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        // Null and wrong type are errors here rather than silent skips, so the caller sees a
        // failed insert.
        if (bean == null) {
            throw new Exception("Bean null");
        }

        if (!(bean instanceof LoteFilialBean)) {
            throw new Exception("Tipo recebido é inválido.");
        }

        ((LoteFilialBean) bean).setCodigo((Integer) codigo);

        // The bean now carries the code set just above; a codigo that is not an Integer would
        // already have thrown ClassCastException before this write.
        this.dao.insert(bean, filialPadrao);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        // update and delete keep the silent type guard: a wrong bean type does nothing.
        if (bean instanceof LoteFilialBean) {

            this.dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {

        if (bean instanceof LoteFilialBean) {
            this.dao.delete(bean, filialPadrao);
        }

    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set load(String where) throws Exception {
        return this.dao.load(LoteFilialBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(LoteFilialVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
            String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * Returns the req_codigo of every request in the lot with req_excluida true, or null when no
     * row matches or no Statement is available, never an empty list. The lot is found by branch,
     * lot code and, depending on tipoBase, the patient or agreement column.
     */
    public ArrayList<String> getRequisicoesExcluidasLote(DescritorCodigoLote dcl, String tipoBase) throws SQLException
    {
        Statement st = Conexao.getStatement();

        // A null statement from Conexao skips the query and falls through to return null.
        if (st != null) {
            StringBuilder bui;
            PreparedStatement ps = null;
            try {
                bui = new StringBuilder();

                bui.append(" select req.req_codigo as codigoRequisicao ");
                bui.append("   from loteapoiorequisicao a ");
                bui.append("   left join requisicao req on a.req_codigo = req.req_codigo and a.fil_codigo = req.fil_codigo ");
                bui.append("   left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
                // tipoBase must be non-null, since equalsIgnoreCase is called on it to pick the
                // second filter column.
                bui.append("where a.fil_codigo = ? ");
                // Base "A" relaciona o lote pelo paciente; as demais, pelo convênio
                if (tipoBase.equalsIgnoreCase("A")) {
                    bui.append(" and b.pac_codigo = ? ");
                } else {
                    bui.append(" and b.con_codigo = ? ");
                }
                bui.append(" and b.lot_codigo = ? ");
                bui.append(" and req.req_excluida = true ");

                // Parameters bind by position: 1 is the branch, 2 the column chosen above, 3 the
                // lot code. Preparing on the Statement's connection makes both use the same
                // connection.
                ps = st.getConnection().prepareStatement(bui.toString());
                ps.setObject(1, dcl.getCodigoFilial());
                ps.setObject(2, dcl.getCodigoConvenio());
                ps.setObject(3, dcl.getCodigoLote());

                ResultSet resultSet = ps.executeQuery();

                // The first next() tests for rows; the do-while then reads that row before
                // advancing, so none is skipped. Example: two matching rows give a list of two
                // codes.
                if (resultSet != null && resultSet.next()) {
                    ArrayList<String> requisicoes = new ArrayList<String>();

                    do {
                        requisicoes.add(resultSet.getString("codigoRequisicao"));
                    } while (resultSet.next());

                    return requisicoes;
                }
            } finally {
                // The nested finally closes the PreparedStatement first and then releases the
                // Statement through Conexao even if ps.close() throws, including on the early
                // return above.
                try {
                    if (ps != null) {
                        ps.close();
                    }
                } finally {
                    Conexao.fecharStatement(st);
                }
            }
        }

        return null;
    }

}
