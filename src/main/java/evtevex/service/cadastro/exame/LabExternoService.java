/*
 * Service for the external laboratory register, backed by a LabExternoDao held in its own final
 * field. Writes reach the DAO only for LabExternoBean instances. Loads either use the DAO's own
 * access or run on a Statement the caller supplies. pesquisaVO opens the shared search screen
 * scoped to the current default filial. Other methods read the lae_configuracao column to decide
 * whether labels go to HP Direct, and stamp the last exam import time by updating a bean that
 * carries only filial, code and timestamp.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.LabExterno;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.dao.cadastro.exame.LabExternoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Set;

public class LabExternoService extends AbstractThreadService {

    /**
     * Every dao reference in this class resolves to this field, so all DAO calls go through this
     * LabExternoDao, created with the instance.
     */
    private final LabExternoDao dao = new LabExternoDao();

    public LabExternoService() {}

    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoBean) {
            this.dao.insert(bean, filialPadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoBean) {
            this.dao.update(bean, filialPadrao);
        }
    }

    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoBean) {
            this.dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            // Only when mostrarCadastro is set does the search screen offer a link to the register
            // module, under the access module returned by LabExterno.
            tela.setTelaCadastro(LabExterno.getModuloAcesso(),"Cadastro de laboratório externo");
        }
        tela.adicionaCampo("codigo", "Código",0,"", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2,0);
        tela.setFiltroInicial("Descrição",2);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        // Results are limited to the default filial in Variaveis.filialPadrao, and
        // setExecutarAoAbrir makes the query run as soon as the screen opens; the selected record
        // is read once setVisible returns.
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Both Statement-taking loaders run on the caller's statement, so the caller owns opening and
     * closing it. This one goes through the DAO instance with filialPadrao, and loadBean goes
     * through the static getBeans.
     */
    public Set load(String where, Statement st, String filialPadrao) throws Exception {
        return dao.load2(LabExternoBean.class,where, st, filialPadrao);
    }
    
    public Set loadBean(String where, Statement st) throws ThreadDaoException, SQLException {
        return LabExternoDao.getBeans(LabExternoBean.class, where, st);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(LabExternoBean.class,where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(LabExternoVO.class, where);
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
        return this.dao.getVO(filCodigo, codigo);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO() throws Exception {
        return null;
    }

    public boolean permiteEnviarEtiquetaHpDirect(String filial, String codigoLabExterno) throws Exception {
        // The result stays false when filial or code is empty, no row matches, the configuration
        // is null, or the enviarEtiquetaHpDirect value read by StringUtil.getValor is empty.
        boolean retorno = false;

        if(!Funcoes.textoVazio(filial) && !Funcoes.textoVazio(codigoLabExterno)) {
            String xmlConfig =  this.xmlConfigEtiquetaHpDirect(filial, codigoLabExterno);

            if(xmlConfig != null) {
                String enviarEtiquetaHpDirect = StringUtil.getValor(xmlConfig, "enviarEtiquetaHpDirect");
                // new Boolean(String) is true only for "true" in any letter case, so "TRUE"
                // enables sending while "sim" or "1" do not.
                if(!Funcoes.textoVazio(enviarEtiquetaHpDirect))
                    retorno = new Boolean(enviarEtiquetaHpDirect);
            }
        }

        return retorno;
    }

    public String xmlConfigEtiquetaHpDirect(String filial, String codigoLabExterno) throws Exception {
        String xmlConfig = null;
        // Opens its own statement from Conexao and closes it, along with the result set, before
        // returning.
        Statement st = Conexao.getStatement();

        StringBuilder sql = new StringBuilder();
        sql.append("select lae_configuracao from labexterno where fil_codigo = ");
        // The codes are trimmed and parsed as integers, so they go into the SQL as plain numbers;
        // non-numeric input throws NumberFormatException before the query runs.
        sql.append(Integer.parseInt(filial.trim()));
        sql.append(" and lae_codigo = ");
        sql.append(Integer.parseInt(codigoLabExterno.trim()));

        ResultSet rs = st.executeQuery(sql.toString());
        // Only the first row is read; null is returned when no row matches or when the column is
        // null.
        if(rs.next())
            xmlConfig = rs.getString("lae_configuracao");

        rs.close();
        st.close();
        return xmlConfig;
    }

    /**
     * Método para atualizar o horário da Última Importação de Exames no Cadastro de Laboratório Externo.
     *
     * @param filial
     * @param codigoLabExterno
     * @throws Exception
     */
    public void atualizaDataUltimaImportacaoExames(String filial, int codigoLabExterno) throws Exception {
        // The bean carries just the code, the filial and the server time from
        // Funcoes.getDataHoraServidor; which columns are written from it is decided by
        // LabExternoDao.update.
        LabExternoBean bean = new LabExternoBean();

        bean.setCodigo(codigoLabExterno);
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.parseInt(filial));
        bean.setFilial(filialVO);
        bean.setUltimaImportacaoExames(Funcoes.getDataHoraServidor());

        // update in this class forwards only the bean and filial to the DAO, so the
        // ParametrosGerais.getCopiaLabExterno value passed as filiais has no effect here.
        this.update(bean, null, filial, ParametrosGerais.getCopiaLabExterno());
    }

    /**
     * Atualiza a data/hora da última importação de exames de um laboratório externo
     * com a data/hora local, ao final de uma importação automática.
     *
     * @param filial
     * @param codigoLabExterno
     * @throws Exception
     */
    public void atualizaDataUltimaImportacaoExamesAutomatico(String filial, int codigoLabExterno) throws Exception {
        LabExternoBean bean = new LabExternoBean();

        bean.setCodigo(codigoLabExterno);
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.parseInt(filial));
        bean.setFilial(filialVO);
        // Uses the local clock instead of the server time, and round-trips it through dd/MM/yyyy
        // HH:mm:ss, which drops milliseconds: 14:05:09.731 becomes 14:05:09.
        Date dataHora = Funcoes.getDataSemErrorLogger("dd/MM/yyyy HH:mm:ss", Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
        bean.setUltimaImportacaoExames(dataHora);

        this.update(bean, null, filial, ParametrosGerais.getCopiaLabExterno());
    }

    public boolean isAgruparMultiguia(Integer codFilial, Integer codigoLabExterno, Statement st) {
        return dao.isAgruparMultiguia(codFilial, codigoLabExterno, st);
    }

}
