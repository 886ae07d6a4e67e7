/*
 * Holds one field entry: its order, field name, main value, parent field name and a list of
 * CampoDetalhe items, all fixed at construction.
 */
package evtevex.laboratorio.exportacao.texto;

import java.util.ArrayList;

public class CampoValor
{
    private int ordem =0;
    private String origem;
    private String campo;
    private String valor;
    private String paiImportacao;//pai do campo
    /**
     * Starts as an empty list, so getDetalhes never returns null, even when the constructor
     * receives null.
     */
    private ArrayList<CampoDetalhe> detalhes = new ArrayList<CampoDetalhe>();

    public CampoValor(int ordem,String campo, String valor,String paiImportacao, ArrayList<CampoDetalhe> detalhes)
    {
        this.ordem = ordem;
        this.campo = campo;
        this.valor = valor;
        this.paiImportacao = paiImportacao;
        if (detalhes != null)
        {
            // The caller's list is stored by reference, so later changes to it show through
            // getDetalhes.
            this.detalhes = detalhes;
        }
    }
    public String getPaiImportacao()
    {
        return this.paiImportacao;
    }

    public String getCampo()
    {
            return this.campo;
    }

    public ArrayList<CampoDetalhe> getDetalhes()
    {
            return this.detalhes;
    }

    public String getValor()
    {
            //devolve o valor principal
            return this.valor;
    }
     public int getOrdem()
    {
            //devolve a ORDEM DESTE VALOR
            return this.ordem;
    }
	
}
