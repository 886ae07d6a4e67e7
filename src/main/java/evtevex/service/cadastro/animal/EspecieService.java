/*
 * Keeps a species and its races in step in the species register. Insert and update first write the
 * species through the EspecieDao set in the constructor. They then walk the bean's race set, point
 * each race at the species VO, and hand it to a fresh RacaService in the mode chosen from its
 * flags. Delete works the other way round: it deletes every race before the species. Reads
 * delegate to the dao, and pesquisaVO opens a search form over this service, filtered to the
 * default branch.
 */
package evtevex.service.cadastro.animal;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Especie;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.animal.EspecieBean;
import evtevex.model.bean.cadastro.animal.RacaBean;
import evtevex.model.dao.cadastro.animal.EspecieDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.animal.EspecieVO;
import evtevex.service.AbstractThreadService;

import java.util.Iterator;
import java.util.Set;

public class EspecieService extends AbstractThreadService {

    public EspecieService() {
        // Every method below calls the inherited dao field, so it must be set here before any of
        // them runs.
        dao = new EspecieDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof EspecieBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            Set racas = ((EspecieBean) bean).getRacas();
            // getRacas must return a non-null set, or iterator() throws a NullPointerException
            // before anything is deleted.
            Iterator it = racas.iterator();
            RacaService racaService = new RacaService();
            while(it.hasNext()){
                RacaBean raca = (RacaBean) it.next();
                // Each race is given this species as a VO before it is written, so the race write
                // carries the species it belongs to.
                raca.setEspecie((EspecieVO) ((EspecieBean)bean).toVO());
                // Every race is deleted whatever its flags say, and all of them go before
                // dao.delete removes the species itself.
                racaService.gravaAutoCopiaSemCommit(raca, DELETE, filial, null);
            }
            dao.delete(bean, filial);
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof EspecieBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            ((EspecieBean) bean).setCodigo((Integer) codigo);
        }
        // The code was just copied from codigo, which must be an Integer or null, or the cast
        // throws ClassCastException. The species is stored before its races, so each race below
        // takes the VO of the stored species.
        dao.insert(bean, filial);
        Set racas = ((EspecieBean) bean).getRacas();
        Iterator it = racas.iterator();
        // A new RacaService is built on each call, and its constructor creates its own RacaDao.
        RacaService racaService = new RacaService();
        while(it.hasNext()){
            RacaBean raca = (RacaBean) it.next();
            raca.setEspecie((EspecieVO) ((EspecieBean)bean).toVO());
            // The flags are checked in the order remover, alterar, inserir, mapping to DELETE, UPDATE
            // and INSERT. A race with several flags gets only the first matching mode, and a race with
            // none is skipped.
            if(raca.isRemover()){
                racaService.gravaAutoCopiaSemCommit(raca, DELETE, filial, null);
            }else if (raca.isAlterar()) {
                racaService.gravaAutoCopiaSemCommit(raca, UPDATE, filial, null);                
            }else if (raca.isInserir()) {
                racaService.gravaAutoCopiaSemCommit(raca, INSERT, filial, null);                
            }
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof EspecieBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        // Unlike insert, no code is set here, so the bean's existing codigo identifies the
        // species. Its races are then handled with the same flag order as in insert.
        dao.update(bean, filial);
        Set racas = ((EspecieBean) bean).getRacas();
        Iterator it = racas.iterator();
        RacaService racaService = new RacaService();
        while(it.hasNext()){
            RacaBean raca = (RacaBean) it.next();
            raca.setEspecie((EspecieVO) ((EspecieBean)bean).toVO());
            if(raca.isRemover()){
                racaService.gravaAutoCopiaSemCommit(raca, DELETE, filial, null);
            }else if (raca.isAlterar()) {
                racaService.gravaAutoCopiaSemCommit(raca, UPDATE, filial, null);                
            }else if (raca.isInserir()) {
                racaService.gravaAutoCopiaSemCommit(raca, INSERT, filial, null);                
            }
        }
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        // Beans come from the static AbstractThreadDao.load keyed by EspecieBean.class, while
        // loadVO goes through this service's dao with EspecieVO.class.
        return AbstractThreadDao.load(EspecieBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(EspecieVO.class, where);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        // The form gets a link to the species register screen only when mostrarCadastro is true.
        if (mostrarCadastro) {
            tela.setTelaCadastro(Especie.getModuloAcesso(), "Cadastro de Espécies");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        // Rows are limited to the default branch by appending Variaveis.filialPadrao to the filter
        // text.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);

        // The chosen record is read from the form after setVisible(true) returns.
        return tela.getRegistroSelecionado();
    }
}
