/*
 * Keeps destino records and their taxa de destino children in step across one or more filiais.
 * Insert, update and delete each merge the "filiais" entry of the filiais string with the current
 * filial into a list of codes, then repeat the write once per code after stamping that filial on
 * the bean. Insert adds the model taxas. Update deletes the stored taxas and then reinserts the
 * model ones. Delete removes the taxas before the destino itself. Single-record lookups are pinned
 * to Variaveis.filialPadrao, and the search form is restricted to one filial.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Destino;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.DestinoBean;
import evtevex.model.bean.cadastro.TaxaDestinoBean;
import evtevex.model.dao.cadastro.DestinoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.TaxaDestinoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DestinoService extends AbstractThreadService {

    /**
     * Every child taxa load, insert and delete in the write methods goes through this one
     * instance.
     */
    private TaxaDestinoService serviceTaxaDestino = new TaxaDestinoService();

    public DestinoService() {
        dao = new DestinoDao();
    }

    @Override
    public void insert(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        // Unlike the simpler services, a wrong bean type is rejected with an exception instead of
        // being skipped.
        if (!(atb instanceof DestinoBean)) {
            throw new Exception("Tipo incorreto.");
        }
        String[] codigos;
        if (filiais != null) {
            // The codes come from the "filiais" entry read out of the filiais string, separated by
            // commas.
            String retorno = StringUtil.getValor(filiais, "filiais");
            codigos = retorno.split(",");
        } else {
            codigos = new String[]{};
        }

        // When filiais is null the array is empty, so the write targets only filial. Otherwise a
        // negative localizaFilialCopia result appends filial. For example, codes {"1","3"} with
        // filial "2" become {"1","3","2"}.
        if ((codigos == null) || (codigos.length == 0)) {
            codigos = new String[]{filial};
        } else if (localizaFilialCopia(codigos, filial) < 0) {
            codigos = ArraysUtil.concatenar(codigos, new String[]{filial});
        }
        for (String codigo : codigos) {
            FilialVO filialAux = new FilialVO();
            // Integer.parseInt throws on a code that is not purely numeric, for example " 3" with
            // a leading space. The loop then stops after the filiais already written.
            filialAux.setCodigo(Integer.parseInt(codigo));
            ((DestinoBean)atb).setFilial(filialAux);            
            // The same bean object is reused for every filial. Its filial is overwritten just
            // before each DAO call, so after the loop it holds the last code.
            this.dao.insert(atb, codigo);

            DestinoBean destinoBean = (DestinoBean) atb;
            // Each model taxa is restamped with this filial and inserted under the same code. The
            // taxa itself is passed as the originator argument.
            for (TaxaDestinoVO taxaDestino : destinoBean.getTaxaDestinoVOsModelo()) { 
                taxaDestino.setFilial(filialAux);            
                serviceTaxaDestino.insert(taxaDestino, taxaDestino, codigo, null);
            }
        }
    }

    @Override
    public void update(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (!(atb instanceof DestinoBean)) {
            throw new Exception("Tipo incorreto.");
        }
        String[] codigos;
        if (filiais != null) {
            String retorno = StringUtil.getValor(filiais, "filiais");
            codigos = retorno.split(",");
        } else {
            codigos = new String[]{};
        }

        if ((codigos == null) || (codigos.length == 0)) {
            codigos = new String[]{filial};
        } else if (localizaFilialCopia(codigos, filial) < 0) {
            codigos = ArraysUtil.concatenar(codigos, new String[]{filial});
        }
        for (String codigo : codigos) {
            FilialVO filialAux = new FilialVO();
            filialAux.setCodigo(Integer.parseInt(codigo));
            ((DestinoBean)atb).setFilial(filialAux);            
            this.dao.update(atb, codigo);

            DestinoBean destinoBean = (DestinoBean) atb;

            // Stored taxas for this destino and filial are loaded and then deleted before the
            // model taxas are inserted. The stored set therefore ends up matching
            // getTaxaDestinoVOsModelo instead of merging with it.
            Set<TaxaDestinoBean> taxaDestinoBeans = serviceTaxaDestino.load(" where des_codigo = " + StringUtil.textoDBEscape(destinoBean.getCodigo())
                    + " and fil_codigo = " + codigo );
            for (TaxaDestinoBean taxaDestinobean : taxaDestinoBeans) {
                taxaDestinobean.setFilial(filialAux);
                // The filial string for the child delete is read back from the FilialVO just set,
                // so it equals codigo.
                serviceTaxaDestino.delete(taxaDestinobean, originadorService, taxaDestinobean.getFilial().getCodigo().toString(), filiais);
            }

            for (TaxaDestinoVO taxaDestino : destinoBean.getTaxaDestinoVOsModelo()) {
                taxaDestino.setFilial(filialAux);
                // Unlike insert, this passes the caller's originator and filiais through to the
                // child service.
                serviceTaxaDestino.insert(taxaDestino, originadorService, taxaDestino.getFilial().getCodigo().toString(), filiais);
            }
        }
    }

    @Override
    public void delete(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (!(atb instanceof DestinoBean)) {
            throw new Exception("Tipo incorreto.");
        }
        String[] codigos;
        if (filiais != null) {
            String retorno = StringUtil.getValor(filiais, "filiais");
            codigos = retorno.split(",");
        } else {
            codigos = new String[]{};
        }

        if ((codigos == null) || (codigos.length == 0)) {
            codigos = new String[]{filial};
        } else if (localizaFilialCopia(codigos, filial) < 0) {
            codigos = ArraysUtil.concatenar(codigos, new String[]{filial});
        }
        for (String codigo : codigos) {
            FilialVO filialAux = new FilialVO();
            filialAux.setCodigo(Integer.parseInt(codigo));
            ((DestinoBean)atb).setFilial(filialAux);

            // The taxas of this destino in the current filial are loaded and deleted before the
            // parent row, so no child outlives its destino.
            Set<TaxaDestinoBean> taxaDestinoBeans = serviceTaxaDestino.load(" where des_codigo = " + StringUtil.textoDBEscape(((DestinoBean) atb).getCodigo()) + " and fil_codigo = " + codigo);
            for (TaxaDestinoBean taxaDestinoBean : taxaDestinoBeans) {
                taxaDestinoBean.setFilial(filialAux);
            serviceTaxaDestino.delete(taxaDestinoBean, originadorService, taxaDestinoBean.getFilial().getCodigo().toString(), filiais);
            }
            // The destino row is deleted for this filial only after its taxas are gone.
            this.dao.delete(atb, codigo);
        }
    }

    /**
     * Abre a tela de pesquisa de destino da filial padrão, passando um objeto como
     * filtro inicial.
     *
     * @return o registro selecionado na tela
     * @param owner form que chamou a tela
     * @param bean objeto com o filtro inicial
     * @param title titulo da tela de pesquisa
     * @param mostrarCadastro true para permitir abrir o cadastro de destino pela tela
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String title, boolean mostrarCadastro) {

        // Searches in the default filial. Use the overload with an explicit filial to search
        // elsewhere.
        return pesquisaVO(owner, bean, title, Variaveis.filialPadrao, mostrarCadastro);

    }

  public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String title, String filial, boolean mostrarCadastro){
    FrmPesquisaService frmPesquisaService = FrmPesquisaService.novaInstancia(owner, title, bean);
    if(mostrarCadastro){
      // Only when mostrarCadastro is true does the form offer a way to open the destino
      // registration screen.
      frmPesquisaService.setTelaCadastro(Destino.getModuloAcesso(), "Cadastro de Destino");
    }
    frmPesquisaService.adicionaCampo( "codigo", "Código", 0, "", 3, 75);
    frmPesquisaService.adicionaCampo( "descricao", "Descrição", 0, "", 2, 0 );
    // The search starts filtered on the description column, and the results are sorted by code.
    frmPesquisaService.setFiltroInicial("Descrição", 2);
    frmPesquisaService.setColunaOrdenacao("Código");
    // The form queries through this service, and the filter below limits the rows to the given
    // filial.
    frmPesquisaService.setService( this );
    frmPesquisaService.setFiltro(" fil_codigo = " + filial);
    // With executar-ao-abrir set, the query runs as soon as the form opens, without the user
    // submitting it.
    frmPesquisaService.setExecutarAoAbrir( true );
    frmPesquisaService.setVisible(true);

      // The selection is read only after setVisible returns.
      return frmPesquisaService.getRegistroSelecionado();
  }

    @Override
    public Set load(String filtro) throws Exception {
        return AbstractThreadDao.load(DestinoBean.class, filtro);
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        // The cast to DestinoDao relies on the constructor having installed that type.
        return ( (DestinoDao) dao).loadVO(DestinoVO.class, filtro);
    }



    @Override
    public AbstractThreadBean get(String valorLocal) throws Exception {
        // The key map pairs fil_codigo with Variaveis.filialPadrao and des_codigo with valorLocal.
        // A destino that exists only in another filial is therefore not found here; getBean with a
        // custom map can look it up.
        HashMap<String, Object> mapaChaves = new HashMap<>();

        mapaChaves.put("fil_codigo", Variaveis.filialPadrao);
        mapaChaves.put("des_codigo", valorLocal);

        return ((DestinoDao)dao).getBean(mapaChaves);
    }

    @Override
    public AbstractThreadBean getVO(String valorLocal) throws Exception {
        HashMap<String, Object> mapaChaves = new HashMap<>();

        mapaChaves.put("fil_codigo", Variaveis.filialPadrao);
        mapaChaves.put("des_codigo", valorLocal);

        return ((DestinoDao) dao).getVO(mapaChaves);
    }

    /**
     * Passes the caller's key map to DestinoDao, so the caller chooses both the filial and the
     * code.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((DestinoDao) dao).getBean(chaves);
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException{
        return ((DestinoDao) dao).getVO(chaves);
    }

    /**
     * Carrega o destino da filial informada usando o Statement dado.
     */
    public DestinoBean carregarDestino(String filial, String codigo, Statement st) throws SQLException{
        // Passes the caller's Statement on to DestinoDao instead of using one opened in this
        // class.
        return((DestinoDao) dao).carregarDestino(filial, codigo, st);
    }
    
    
}
