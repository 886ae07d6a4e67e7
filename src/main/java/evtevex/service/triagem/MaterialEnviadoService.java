/*
 * Service for material shipments that keeps the shipment row, its material lines and the
 * identified units in step. insert saves the shipment under the given Integer code, then saves
 * each material line linked to it and creates one MaterialIdentificadoBean per unit of quantity
 * through MaterialIdentificadoService. update saves the shipment, deletes all its material lines
 * and reinserts the current list. Lookups by code, with or without a branch, go to
 * MaterialEnviadoDao, and the set loads and pesquisaVO return null.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.MaterialEnviadoBean;
import evtevex.model.bean.triagem.MaterialEnviadoMaterialBean;
import evtevex.model.bean.triagem.MaterialIdentificadoBean;
import evtevex.model.dao.triagem.MaterialEnviadoDao;
import evtevex.model.dao.triagem.MaterialEnviadoMaterialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.MaterialEnviadoVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class MaterialEnviadoService extends AbstractThreadService
{
    @SuppressWarnings("rawtypes")
    public MaterialEnviadoService()
    {
        super();
        this.dao = new MaterialEnviadoDao();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((MaterialEnviadoBean) bean).setCodigo((Integer) codigo);

        ((MaterialEnviadoDao) this.dao).insert(bean, filialPadrao);

        // Lines are written only after the shipment row, each linked to it through matBean.toVO().
        MaterialEnviadoBean matBean = (MaterialEnviadoBean) bean;
        ArrayList<MaterialEnviadoMaterialBean> lista = matBean.getListaMateriais();

        // A null list means no lines and no identified units; only the shipment row is written.
        if (lista != null)
        {
            MaterialEnviadoMaterialDao daoMat = new MaterialEnviadoMaterialDao();
            MaterialIdentificadoService matIdentService = new MaterialIdentificadoService();
            MaterialEnviadoMaterialBean mat;
            MaterialIdentificadoBean matIdent;

            for (int i = 0; i < lista.size(); i++)
            {
                mat = lista.get(i);
                mat.setMaterialEnviado((MaterialEnviadoVO) matBean.toVO());

                daoMat.insert(mat, filialPadrao);

                // Gera um material identificado para cada unidade enviada
                for (int j = 1; j <= mat.getQuantidade(); j++)
                {
                    // Example: quantity 3 gives j = 1, 2, 3 and three identified units, while
                    // quantity 0 or less gives none. Each unit copies cell, date, branch and user
                    // from the shipment and starts as not inutilizado.
                    matIdent = new MaterialIdentificadoBean();

                    matIdent.setCelula(matBean.getCelulaDestino());
                    matIdent.setDataEnvio(matBean.getDataHora());
                    matIdent.setFilial(matBean.getFilial());
                    matIdent.setInutilizado(false);
                    matIdent.setMaterial(mat.getMaterial());
                    matIdent.setMaterialEnviado((MaterialEnviadoVO) matBean.toVO());
                    matIdent.setUsuarioEnvio(matBean.getUsuario());

                    // gravaAutoCopiaSemCommit is called with INSERT; no commit is issued anywhere
                    // in this loop.
                    matIdentService.gravaAutoCopiaSemCommit(matIdent, INSERT, filialPadrao, filiais);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((MaterialEnviadoDao) this.dao).update(bean, filialPadrao);

        MaterialEnviadoBean matBean = (MaterialEnviadoBean) bean;

        MaterialEnviadoMaterialService mats = new MaterialEnviadoMaterialService();
        // All existing lines are removed before the list is reinserted, so lines dropped from the
        // bean disappear and none are duplicated; getCodigo() must be non-null here.
        mats.removerTodosMateriais(filialPadrao, matBean.getCodigo().toString());

        ArrayList<MaterialEnviadoMaterialBean> lista = matBean.getListaMateriais();

        // Only the material lines are rewritten; update creates no identified units.
        if (lista != null)
        {
            MaterialEnviadoMaterialDao daoMat = new MaterialEnviadoMaterialDao();
            MaterialEnviadoMaterialBean mat;

            for (int i = 0; i < lista.size(); i++)
            {
                mat = lista.get(i);
                mat.setMaterialEnviado((MaterialEnviadoVO) matBean.toVO());

                daoMat.insert(lista.get(i), filialPadrao);
            }
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((MaterialEnviadoDao) this.dao).delete(bean, filialPadrao);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception
    {
        return ((MaterialEnviadoDao) this.dao).getBean(codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception
    {
        return ((MaterialEnviadoDao) this.dao).getVO(codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception
    {
        // Branch-qualified lookup; the single-argument get above asks the dao by code alone.
        return ((MaterialEnviadoDao) this.dao).getBean(filial, codigo);
    }
    
    public AbstractThreadBean getVO(String filial, String codigo) throws Exception
    {
        return ((MaterialEnviadoDao) this.dao).getVO(filial, codigo);
    }

    @Override
    @Deprecated
    public Set load() throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public Set load(String where) throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO(String where) throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
    {
        return null;
    }

}
