/*
 * Handles payment methods together with their instalment rows, using FormaPagamentoDao for the
 * header and FormaPagamentoParcelaService for the instalments. The instalments travel inside the
 * FormaPagamentoBean as a set. insert and update write the header first, then attach the parent VO
 * and a branch to each instalment and route it by its flags. delete removes every instalment
 * before the header. The auto-copy path clears the instalments in every target branch before the
 * superclass copies the record. Lookups without a branch use Variaveis.filialPadrao.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.FormaPagamento;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.dao.cadastro.financeiro.FormaPagamentoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.util.Iterator;
import java.util.Set;

public class FormaPagamentoService extends AbstractThreadService {

    public FormaPagamentoService() {
        dao = new FormaPagamentoDao();
    }

    @Override
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int tipo, String filialPadrao, String filiais) throws Exception {
        // Only tipo 1 or 2 clears the existing instalments, and it does so before the superclass
        // call; other values go straight to the superclass.
        if (tipo == 1 || tipo == 2) {
            removeTodasParcelas(bean, filialPadrao, filiais);
        }
        super.gravaAutoCopiaSemCommit(bean, tipo, filialPadrao, filiais);
    }

    public void removeTodasParcelas(AbstractThreadBean bean, String filialPadrao, String filiais) throws Exception {
        // The branch list is read from filiais via StringUtil.getValor under the "filiais" key and
        // split on commas, so a value of "1,3" gives {"1","3"}; null filiais gives an empty array.
        String[] codigos = filiais != null
                ? StringUtil.getValor(filiais, "filiais").split(",")
                : new String[] {};

        // With no branches listed, only filialPadrao is cleared. Otherwise filialPadrao is
        // appended when localizaFilialCopia returns a negative value for it, so {"1","3"} with "2"
        // becomes {"1","3","2"}.
        if (codigos == null || codigos.length == 0) {
            codigos = new String[] { filialPadrao };
        } else {
            if (localizaFilialCopia(codigos, filialPadrao) < 0) {
                codigos = ArraysUtil.concatenar(codigos, new String[] { filialPadrao });
            }
        }
        // The type check runs after the branch list is built but before any DAO call.
        if (!(bean instanceof FormaPagamentoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        // Removal uses a new FormaPagamentoDao rather than the inherited dao field.
        new FormaPagamentoDao().removeTodasParcelas(bean, codigos);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof FormaPagamentoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // getParcelas must not return null or iterator() throws. The instalments, which point at
        // the method through fpg_codigo, are deleted before the header.
        Set parcelas = ((FormaPagamentoBean) bean).getParcelas();
        Iterator it = parcelas.iterator();
        FormaPagamentoParcelaService parcelaService = new FormaPagamentoParcelaService();
        while (it.hasNext()) {
            parcelaService.delete((FormaPagamentoParcelaBean) it.next(), 2, filial, filiais);
        }
        dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof FormaPagamentoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        ((FormaPagamentoBean) bean).setCodigo((Integer) codigo);
        // codigo must be an Integer. It is set before the insert so that the toVO given to each
        // instalment below carries the new code.
        dao.insert(bean, filial);
        Set parcelas = ((FormaPagamentoBean) bean).getParcelas();
        Iterator it = parcelas.iterator();
        FormaPagamentoParcelaService parcelaService = new FormaPagamentoParcelaService();
        while (it.hasNext()) {
            FormaPagamentoParcelaBean parcela = (FormaPagamentoParcelaBean) it.next();
            parcela.setFormaPagamento((FormaPagamentoVO) ((FormaPagamentoBean) bean).toVO());
            // On insert, each instalment takes the branch from the header bean itself.
            parcela.setFilialVO(((FormaPagamentoBean) bean).getFilial());
            // The flags are checked in a fixed order: remover wins over inserir, and inserir wins
            // over alterar. A row with no flag set is left untouched.
            if (parcela.isRemover()) {
                parcelaService.delete(parcela, 2, filial, filiais);
            } else {
                if (parcela.isInserir()) {
                    // The 0 passed here, like the 2 and 1 nearby, is ignored by
                    // FormaPagamentoParcelaService's insert, delete and update.
                    parcelaService.insert(parcela, 0, filial, filiais);
                } else {
                    if (parcela.isAlterar()) {
                        parcelaService.update(parcela, 1, filial, filiais);
                    }

                }
            }
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof FormaPagamentoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        // The header is updated before the branch code is parsed.
        dao.update(bean, filial);

        FilialVO filialVO = new FilialVO();
        // A branch text such as "5" becomes code 5. A non-numeric value throws
        // NumberFormatException after the header update has already run.
        filialVO.setCodigo(Integer.parseInt(filial));

        Set parcelas = ((FormaPagamentoBean) bean).getParcelas();
        Iterator it = parcelas.iterator();
        FormaPagamentoParcelaService parcelaService = new FormaPagamentoParcelaService();
        while (it.hasNext()) {
            FormaPagamentoParcelaBean parcela = (FormaPagamentoParcelaBean) it.next();
            parcela.setFormaPagamento((FormaPagamentoVO) ((FormaPagamentoBean) bean).toVO());
            // Unlike insert, update sets every instalment's branch from the filial parameter, not
            // from the bean.
            parcela.setFilialVO(filialVO);
            if (parcela.isRemover()) {
                parcelaService.delete(parcela, 2, filial, filiais);
            } else {
                if (parcela.isInserir()) {
                    parcelaService.insert(parcela, 0, filial, filiais);
                } else {
                    if (parcela.isAlterar()) {
                        parcelaService.update(parcela, 1, filial, filiais);
                    }

                }
            }
        }
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(FormaPagamentoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(FormaPagamentoVO.class, where);
    }

    /**
     * Branch-aware lookup through a method that only FormaPagamentoDao has, reached by casting
     * dao.
     */
    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((FormaPagamentoDao) dao).getVO(filial, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        // The single-argument form resolves the code within Variaveis.filialPadrao.
        return getVO(Variaveis.filialPadrao, codigo);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(FormaPagamento.getModuloAcesso(), "Cadastro de Formas de Pagamento");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        // Lists only payment methods of the default branch, sorted by description.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Same window as the four-argument pesquisaVO, but the fil_codigo filter uses the branch
     * passed in.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String filial) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if (mostrarCadastro) {
            tela.setTelaCadastro(FormaPagamento.getModuloAcesso(), "Cadastro de Formas de Pagamento");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro("fil_codigo = " + filial);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
}
