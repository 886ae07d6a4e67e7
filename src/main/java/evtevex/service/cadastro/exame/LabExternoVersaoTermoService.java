/*
 * Service for the versions of an external laboratory's acceptance term, with
 * LabExternoVersaoTermoDao installed by the constructor. Writes reach the DAO only for
 * LabExternoVersaoTermoBean instances, and the bean and VO loads take a raw where clause.
 * atualizaDataAceiteTermo assembles a bean from plain keys and sends it through update.
 * getTermoAceiteMaisNovo casts dao to the concrete DAO to fetch the most recent version.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.ParametrosGerais;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.LabExternoVersaoTermoBean;
import evtevex.model.dao.cadastro.exame.LabExternoVersaoTermoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.LabExternoVersaoTermoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.util.Set;

public class LabExternoVersaoTermoService extends AbstractThreadService {

    public LabExternoVersaoTermoService() {
        this.dao = new LabExternoVersaoTermoDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoVersaoTermoBean) {
            this.dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoVersaoTermoBean) {
            this.dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoVersaoTermoBean) {
            this.dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String where) throws Exception {
        return this.dao.load(LabExternoVersaoTermoBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(LabExternoVersaoTermoVO.class, where);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(String filCodigo, String codigo) throws Exception {
        // Keyed by filial and record code; this is the lookup that reaches the DAO, since the
        // one-argument getVO returns null.
        return this.dao.getVO(filCodigo, codigo);
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    /**
     * Método que atualiza a data em que um usuário aceitou uma versão do termo de aceite.
     *
     * @param filial
     * @param codigoLabExterno
     * @param versao
     * @param usuario
     * @throws Exception
     */
    public void atualizaDataAceiteTermo(String filial, int codigoLabExterno, String versao, String usuario) throws Exception {
        // Integer.parseInt on the untrimmed filial throws NumberFormatException for input such as
        // " 1". The same FilialVO is attached to both the bean and the laboratory reference, so
        // both keys name one filial.
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.parseInt(filial));
        LabExternoVO labVO = new LabExternoVO();
        labVO.setFilial(filialVO);
        labVO.setCodigo(codigoLabExterno);
        UsuarioVO usuarioVO = new UsuarioVO();
        usuarioVO.setCodigo(usuario);

        LabExternoVersaoTermoBean bean = new LabExternoVersaoTermoBean();
        bean.setFilial(filialVO);
        bean.setLabExterno(labVO);
        bean.setVersao(versao);
        // The acceptance time comes from Funcoes.getDataHoraServidor, and the user is referenced
        // only by its code in a new UsuarioVO.
        bean.setDataHoraAceite(Funcoes.getDataHoraServidor());
        bean.setUsuarioAceite(usuarioVO);

        // Routed through update rather than insert; codigo and filiais are ignored by update in
        // this class, which passes only the bean and filial to the DAO.
        this.update(bean, null, filial, ParametrosGerais.getCopiaLabExterno());
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    public LabExternoVersaoTermoVO getTermoAceiteMaisNovo(int filial, int labExterno) throws Exception {
        // Casts dao to LabExternoVersaoTermoDao, relying on the constructor having installed it;
        // filial and laboratory are passed as integers.
        return ((LabExternoVersaoTermoDao)this.dao).getTermoAceiteMaisNovo(filial, labExterno);
    }

}
