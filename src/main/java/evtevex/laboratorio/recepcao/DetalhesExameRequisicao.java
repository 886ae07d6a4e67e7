/*
 * Detalhes panel that keeps exam details text and shows it when atualizarDados runs.
 * setDetalhesExame only stores the text, so atualizarDados must follow for it to appear.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.detalhes.Detalhes;
import evtevex.util.Funcoes;

import java.awt.Dimension;

public class DetalhesExameRequisicao extends Detalhes
{
    public static final int ALTURA_DIFERENCA = 40;
    private String detalhes = "";

    public DetalhesExameRequisicao()
    {
        super(2);
        setPreferredSize(new Dimension(100, 20));
    }

    @Override
    public void atualizarDados()
    {
        // Null or blank text clears the panel, which also resets the stored text to "".
        if (detalhes==null || detalhes==null || Funcoes.textoVazio(detalhes))
        {
            limpaDados();
        }
        else
        {
            setDetalhes(detalhes);
        }
    }
    
    public void setDetalhesExame(String detalhes) {
        this.detalhes = detalhes;
    }
    
    @Override
    public void limpaDados()
    {
        // The stored text is reset before the parent clears its display.
        detalhes = "";
        super.limpaDados();
    }
}
