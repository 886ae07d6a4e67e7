/*
 * Serves material-collection type records through a TipoMaterialColetaDao set in the constructor.
 * Insert writes the caller's codigo onto the bean before saving; update and delete pass the bean
 * straight through, and all three silently skip beans of other types. Single records are fetched
 * with key maps, and lists through loadVO with a where clause. load(where), get, getVO(String) and
 * both no-argument loaders return null.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.TipoMaterialColeta;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.TipoMaterialColetaBean;
import evtevex.model.dao.cadastro.exame.TipoMaterialColetaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.TipoMaterialColetaVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class TipoMaterialColetaService extends AbstractThreadService {

    public TipoMaterialColetaService() {
        this.dao = new TipoMaterialColetaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // codigo must be an Integer or null; any other type throws ClassCastException at the cast,
        // and no code is generated here, unlike SetorService.
        if (bean instanceof TipoMaterialColetaBean) {
            ((TipoMaterialColetaBean) bean).setCodigo((Integer) codigo);
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof TipoMaterialColetaBean) {
            dao.update(bean, filialPadrao);
        }    
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
       if(bean instanceof TipoMaterialColetaBean){
           dao.delete(bean, filialPadrao);
       }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if(mostrarCadastro){
            tela.setTelaCadastro(TipoMaterialColeta.getModuloAcesso(), "Cadastro de Tipo de material coletado");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
       
        tela.setFiltroInicial("Descrição", 2);
        // The initial filter column is Descrição, but results are sorted by Código.
        tela.setColunaOrdenacao("Código");
       
        tela.setService(this);
        // Rows are limited to the filial in Variaveis.filialPadrao, with no filter on inactive
        // rows.
        tela.setFiltro(" fil_codigo = "+Variaveis.filialPadrao);
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * The key map is handed to the dao unchanged, so its key names and values must match what the
     * dao expects.
     */
    public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException {
        return ((TipoMaterialColetaDao) dao).getBean(chaves);
    }

    public AbstractThreadVO getVO(Map<String,Object> chaves) throws ThreadDaoException {
        return ((TipoMaterialColetaDao) dao).getVO(chaves);
    }

    @Deprecated
    @Override
    public Set load(String where) throws Exception {
        // Always returns null even when a where clause is given; loadVO(where) is the loader that
        // actually queries.
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(TipoMaterialColetaVO.class, where);
    }

    @Deprecated
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
       // Returns null for any code; getVO with a key map is the lookup that reaches the dao.
       return null;
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }
    
}
