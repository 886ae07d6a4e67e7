/*
 * Manages ServicoBean records together with their ServicoImpostoBean tax entries through
 * ServicoDao and ServicoImpostoService. Delete first asks the DAO whether the service may be
 * removed, then deletes its tax entries and then the service. Insert writes the service and then
 * each attached tax. Update replaces the stored taxes with the bean's list before updating the
 * service row. Search dialogs filter by filial, and one overload also filters by service type.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Servico;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.cadastro.financeiro.ServicoImpostoBean;
import evtevex.model.dao.cadastro.financeiro.ServicoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ServicoService extends AbstractThreadService {

    public ServicoService() {
        this.dao = new ServicoDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof ServicoBean)) {
            throw new Exception("Tipo inválido");
        }
        // podeExcluir is asked with filialPadrao rather than the bean's own filial; when it
        // returns false an exception is thrown and nothing is removed.
        if (podeExcluir(filialPadrao, String.valueOf(((ServicoBean) bean).getCodigo()))){
            removerImpostos(((ServicoBean) bean), filialPadrao, filiais);
            // Tax entries are removed before the service row, so no tax entry is left pointing at
            // a deleted service.
            this.dao.delete(bean, filialPadrao);
        } else {
            throw new Exception("O serviço já foi utilizado e não pode ser excluído.");
        }
            
    }

    /**
     * Fetches the stored tax entries by the bean's filial and service code. Each entry is linked
     * to the service's VO and then deleted through gravaAutoCopiaSemCommit with the DELETE type,
     * so the deletion is repeated for each resolved filial.
     */
    private void removerImpostos(ServicoBean servico, String filialPadrao, String filiais) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("fil_codigo", servico.getFilial().getCodigo());
        map.put("svc_codigo", servico.getCodigo());
        ArrayList<ServicoImpostoBean> impostos = new ServicoImpostoService().getImpostosServico(map);
        if (impostos != null) {
            ServicoImpostoService impostoService = new ServicoImpostoService();
            ServicoImpostoBean aux;
            for (int i = 0; i < impostos.size(); i++) {
                aux = impostos.get(i);
                aux.setServico((ServicoVO) servico.toVO());
                impostoService.gravaAutoCopiaSemCommit(aux, DELETE, filialPadrao, filiais);
            }
        }
    }
    
    private boolean podeExcluir(String filial, String codigo) throws SQLException {
        return ((ServicoDao)dao).podeExcluir(filial, codigo);
    }

    @Deprecated
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof ServicoBean)) {
            throw new Exception("Tipo inválido");
        }
        ((ServicoBean) bean).setCodigo((Integer) codigo);
        this.dao.insert(bean, filialPadrao);
        // Taxes are inserted only after the service row, with each one linked to the service VO
        // built from the bean that now carries its code.
        ArrayList<ServicoImpostoBean> impostos = ((ServicoBean) bean).getImpostos();

        if (impostos != null) {
            ServicoImpostoService impostoService = new ServicoImpostoService();
            for (int i = 0; i < impostos.size(); i++) {
                impostos.get(i).setServico((ServicoVO) bean.toVO());
                impostoService.insert(impostos.get(i), 0, filialPadrao, filiais);
            }
        }
    }

    @Deprecated
    @Override
    public Set load(String where) throws Exception {
        return ServicoDao.load(ServicoBean.class, where);
    }

    @Deprecated
    @Override
    public Set loadVO(String where) throws Exception {
        return ServicoDao.load(ServicoVO.class, where);
    }

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ServicoDao) this.dao).getBean(chaves);
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ServicoDao) this.dao).getVO(chaves);
    }

    @Deprecated
    @Override
    public Set load() throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof ServicoBean)) {
            throw new Exception("Tipo inválido");
        }

        // Stored taxes are deleted first and the bean's current list is inserted afterwards, so
        // taxes dropped from the list disappear and no duplicates remain. A null list leaves the
        // service with no taxes.
        removerImpostos((ServicoBean) bean, filialPadrao, filialPadrao);
        ArrayList<ServicoImpostoBean> impostos = ((ServicoBean) bean).getImpostos();

        if (impostos != null) {
            ServicoImpostoService impostoService = new ServicoImpostoService();
            for (int i = 0; i < impostos.size(); i++) {
                impostos.get(i).setServico((ServicoVO) bean.toVO());
                impostoService.insert(impostos.get(i), codigo, filialPadrao, filiais);
            }
        }

        // The service row itself is updated last, after its tax entries have been replaced.
        this.dao.update(bean, filialPadrao);
    }

    @SuppressWarnings("deprecation")
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(Servico.getModuloAcesso(), "Cadastro de Serviços");
        }
        // Unlike the series search, the code column here is added with a 1 in the third argument.
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
    
    @SuppressWarnings("deprecation")
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String filial, String tipoServico) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(Servico.getModuloAcesso(), "Cadastro de Serviços");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        StringBuilder filtro = new StringBuilder();
        filtro.append("fil_codigo = ").append(filial);
        // Type 'A' services are always included along with the requested type. For example,
        // tipoServico "P" produces svc_tipo in ('A','P').
        filtro.append(" and svc_tipo in ('A','").append(tipoServico).append("')");
        tela.setFiltro(filtro.toString());
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

}
