/*
 * Records the material lines of an invoice. When the general stock parameter is "N", each inserted
 * line also becomes an incoming stock launch. insertRetornaLancamento is the insert that does the
 * work: it builds and saves the launch through LancamentoEstoqueService, links it to the invoice
 * through NotaFiscalLanctoEstoqueService and refreshes the material's last-purchase data through
 * MaterialService. Only after those steps does it insert the line through the
 * NotaFiscalMaterialDao kept in the inherited dao field. Lookups by invoice and material use
 * Variaveis.filialPadrao when no branch is given; the inherited single-key lookups and loads
 * always return null.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.NotaFiscalLanctoEstoqueBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.dao.estoque.NotaFiscalMaterialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class NotaFiscalMaterialService extends AbstractThreadService
{

    public NotaFiscalMaterialService()
    {
        dao = new NotaFiscalMaterialDao();
    }

    /**
     * This method does nothing. A line passed here is not written; insertRetornaLancamento is the
     * path that reaches the DAO.
     */
    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
    }
    /**
     * This scale is applied to the unit price, to the quantity and again to the product, so the
     * stored total keeps at most four decimals.
     */
    private static final int CASAS_MAIOR = 4;
    /**
     * This value is read once, when the class is initialized. A later change to the parameter is
     * not seen by this class during the same run.
     */
    private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((NotaFiscalMaterialDao) dao).update(bean,filialPadrao);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        dao.delete(bean,filialPadrao);
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception
    {
        return null;
    }

    /**
     * The branch comes from the global Variaveis.filialPadrao, so a caller working in another
     * branch must use the three-argument form.
     */
    public AbstractThreadBean get(String codigoNotaFiscal, String codigoMaterial) throws Exception
    {
        return get(Variaveis.filialPadrao, codigoNotaFiscal, codigoMaterial);
    }

    public AbstractThreadBean get(String filial, String codigoNotaFiscal, String codigoMaterial) throws Exception
    {
        return ((NotaFiscalMaterialDao)dao).getBean(filial, codigoNotaFiscal,codigoMaterial);
    }

    public ArrayList<NotaFiscalMaterialBean> getMateriaisNotaFiscal(String filial, String codigoNotaFiscal) throws Exception
    {
        return ((NotaFiscalMaterialDao)dao).getMateriaisNotaFiscal(filial, codigoNotaFiscal);
    }

    public void removeTodosMateriaisNotaFiscal(String filial, String codigoNotaFiscal) throws Exception
    {
        ((NotaFiscalMaterialDao)dao).removeTodosMateriaisNotaFiscal(filial, codigoNotaFiscal);
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception
    {
        return null;
    }

    public AbstractThreadBean getVO(String codigoNotaFiscal, String codigoMaterial) throws Exception
    {
        return getVO(Variaveis.filialPadrao, codigoNotaFiscal, codigoMaterial);
    }

    public AbstractThreadBean getVO(String filial, String codigoNotaFiscal, String codigoMaterial) throws Exception
    {
        return ((NotaFiscalMaterialDao)dao).getVO(filial,codigoNotaFiscal,codigoMaterial);
    }

    @Deprecated
    @Override
    public Set load() throws Exception
    {
        return null;
    }

    @Deprecated
    @Override
    public Set load(String where) throws Exception
    {
        return null;
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception
    {
        return null;
    }

    @Deprecated
    @Override
    public Set loadVO(String where) throws Exception
    {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
    {
        return null;
    }

    public LancamentoEstoqueBean insertRetornaLancamento(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        LancamentoEstoqueBean lanctoBean = null;
        // Only the parameter value "N", in any case, makes invoices move stock. For any other
        // value the line is flagged as not having changed stock and is simply inserted, and the
        // method returns null.
        if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N"))
        {
            NotaFiscalMaterialBean beanNotaMat = (NotaFiscalMaterialBean) bean;
            beanNotaMat.setEstoqueAlterado(true);

            FilialVO filial = new FilialVO();
            // The launch and the link take their branch from the global Variaveis.filialPadrao,
            // parsed as an integer, while the default cell below is looked up with the
            // filialPadrao argument. A non-numeric global value throws NumberFormatException.
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

            UsuarioVO usuario = new UsuarioVO();
            usuario.setCodigo(Variaveis.login);

            CelulaEstoqueVO codigoCelula = new CelulaEstoqueService().getCelulaPadraoVO(filialPadrao);

            // Without a default cell the method shows a warning and returns null before
            // dao.insert, so neither a launch nor the invoice line is written.
            if (codigoCelula == null)
            {
                Funcoes.mensagem(null, "Necessário definir uma célula de estoque como padrão.", Funcoes.MENSAGEM_AVISO, false);
                return null;
            }

            LancamentoEstoqueBean lanctoEstoque = new LancamentoEstoqueBean();

            lanctoEstoque.setCelulaEstoque(codigoCelula);
            lanctoEstoque.setDataConciliacao(new Date());
            lanctoEstoque.setDataHora(new Date());
            lanctoEstoque.setFilial(filial);
            lanctoEstoque.setMaterial(beanNotaMat.getMaterial());
            lanctoEstoque.setQuantidade(beanNotaMat.getQuantidade());
            // The order service builds the same launch with origin "D" instead of "N"; the
            // situation and type codes are the same in both.
            lanctoEstoque.setSituacao("O");
            lanctoEstoque.setTipo("E");
            lanctoEstoque.setTipoOrigem("N");
            lanctoEstoque.setUsuario(usuario);
            lanctoEstoque.setUsuarioConciliacao(usuario);
            lanctoEstoque.setValorUnitario(beanNotaMat.getValorUnitario());

            // The unit price is read through its toString text, so the BigDecimal holds the
            // printed decimal rather than the binary expansion of the number. It is then set to
            // four places.
            BigDecimal valorTotal = new BigDecimal(beanNotaMat.getValorUnitario().toString()).setScale(CASAS_MAIOR, ROUND);

            // The quantity is taken from its decimal text, then set to 4 places.
            valorTotal = valorTotal.multiply((BigDecimal.valueOf(beanNotaMat.getQuantidade().doubleValue()).setScale(CASAS_MAIOR, ROUND)));

            // Multiplying two scale-4 values gives scale 8, so this rescale is required. With
            // ROUND as HALF_UP, 1.2345 × 0.3333 = 0.41145885 becomes 0.4115, and 2.5 × 3 gives
            // 7.5000.
            valorTotal = valorTotal.setScale(CASAS_MAIOR, ROUND);

            lanctoEstoque.setValorTotal(valorTotal.doubleValue());

            // The launch is saved before the link bean is built, so the VO taken for the link
            // below reflects the launch as it stands after this call.
            new LancamentoEstoqueService().gravaAutoCopiaSemCommit(lanctoEstoque, 0, filialPadrao, true, null);
            
            lanctoBean = lanctoEstoque;
            
            NotaFiscalLanctoEstoqueBean notaLanctoBean = new evtevex.model.bean.estoque.NotaFiscalLanctoEstoqueBean();
            
            notaLanctoBean.setFilial(filial);
            notaLanctoBean.setNotaFiscal(beanNotaMat.getNotaFiscal());
            notaLanctoBean.setLancamentoEstoque((LancamentoEstoqueVO)lanctoEstoque.toVO());
            
            // The link is inserted through the checked service, which throws for a null bean or a
            // bean of another class.
            new NotaFiscalLanctoEstoqueService().insert(notaLanctoBean,null,filialPadrao,null);

            // The material's last-purchase data is refreshed with the current time, the line's
            // unit price and the launch quantity.
            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("filial", filial.getCodigo().toString());
            params.put("codigoMaterial", lanctoEstoque.getMaterial().getCodigo().toString());
            params.put("dataHora", new Date());
            params.put("valoUnitario", beanNotaMat.getValorUnitario());
            params.put("quantidade", lanctoEstoque.getQuantidade());

            new MaterialService().atualizarDadoUltimaCompra(params);
        }
        else
        {
            ((NotaFiscalMaterialBean) bean).setEstoqueAlterado(false);
        }
        
        // Both branches reach this insert. The line is written only after the launch, the link and
        // the last-purchase update, so an exception in any of those leaves the line unwritten by
        // this method.
        dao.insert(bean, filialPadrao);
        return lanctoBean;
    }
}
