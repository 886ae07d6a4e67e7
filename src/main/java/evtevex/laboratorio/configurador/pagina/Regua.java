package evtevex.laboratorio.configurador.pagina;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.ArrayList;

/**
 * Exibe uma régua e linhas guias dinamicamente baseada na orientação e no comprimento.
 *
 */

public class Regua extends javax.swing.JComponent implements Margem, java.awt.event.MouseListener, java.awt.event.MouseMotionListener
{

    //Constantes para identificar qual o tipo de régua
    /** Régua horizontal. */
    public static final int HORIZONTAL = 0;
    /** Régua vertical */
    public static final int VERTICAL = 1;


    //Constantes referentes aos pontos da margem.
    // Margem externa da página, área segura de impressão.
    public static final int MARGEM_EXTERNA = 15;

    // Tamanho padrão mínimo da lacuna entre os números
    public static final int ESPACO_MINIMO = 10;


    //Constantes de Cursor
    public static final Cursor CURSOR_HORIZ = new Cursor(Cursor.E_RESIZE_CURSOR);
    /**
     * mousePressed compares the current cursor to these instances by reference, so setCursor must
     * always be given these exact objects.
     */
    public static final Cursor CURSOR_VERTI = new Cursor(Cursor.N_RESIZE_CURSOR);
    public static final Cursor CURSOR_DEFAULT = new Cursor(Cursor.DEFAULT_CURSOR);


    //Formato de pontuação da régua
    public static final int PONTOS_POR_CENTIMETRO = 28;

    // Traços usados nas réguas
    public static final BasicStroke SOLIDO = new BasicStroke();
    public static final BasicStroke TRACEJADO = new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,4.5f,new float [] {4.5f},0.0f);

    // Espessura do executor da régua.
    private int EXPESSURA = 25;


    //Variáveis de controle do mouse
    private int INFERIOR = 0;
    private int SUPERIOR = 1;
    /**
     * Set by mouseMoved while the mouse hovers over a margin edge and read by mouseDragged. It
     * keeps the last edge hovered.
     */
    private int margemAlterada;

    //Variáveis comuns a ambos (réguas vertical e horizontal)
    private int comprimento;
    private int orientacao;
    private int margemInferior;
    private int margemSuperior;
    private int xOffset;
    private int yOffset;
    private int margemInfOffset;
    private int margemSupOffset;
    private boolean redimensionando;
    private boolean redimensionavel;

    //Guarda a referência da página para avisar de alterações na dimensão
    private Pagina pagina;

    //Variáveis referentes à linhas guias
    private ArrayList<LinhaGuia> linhasGuias;
    private boolean exibirLinhasGuias = true;

    /** Cria uma Régua especificando a orientação e a página.
     * @param orientacao Identifica a orientação.
     * Pode assumir os valores VERTICAL ou HORIZONTAL.
     * @param pagina Referência para a Página, que guarda as margens e linhas
     * guias.
     */
    public Regua(int orientacao, Pagina pagina)
    {
        this.orientacao = orientacao;
        this.comprimento = 0;
        this.pagina = pagina;

        margemAlterada = 0;
        margemSuperior = 0;
        margemInferior = 0;
        margemInfOffset = 0;
        margemSupOffset = 0;

        xOffset = 0;
        yOffset = 0;
        redimensionando = false;
        redimensionavel = true;

        linhasGuias = new ArrayList<LinhaGuia>();

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    /**
     * Determina se o o usuário pode arrastar as margens com o mouse.
     * @param redimensionavel Verdadeiro ou Falso para indicar se este componente
     * é redimensionável.
     */
    public void setRedimensionavel(boolean redimensionavel)
    {
        this.redimensionavel = redimensionavel;
    }

    /** Fixará o tamanho da régua.
     * @param comprimento Comprimento.
     */
    public void setComprimento(int comprimento)
    {
        // Adds MARGEM_EXTERNA at both ends, so a length of 588 asks for 618.
        this.comprimento = comprimento;
        if (orientacao == HORIZONTAL)
            this.setPreferredSize(new java.awt.Dimension(comprimento+2*MARGEM_EXTERNA,EXPESSURA));
        else
            this.setPreferredSize(new java.awt.Dimension(EXPESSURA,comprimento+2*MARGEM_EXTERNA));
        this.revalidate();
        this.repaint();
    }

    /** Fixará o tamanho da régua.
     * @param comprimento Comprimento.
     */
    public void setComprimento(double comprimento)
    {
        // 21.0 cm gives 588 points.
        this.setComprimento((int) (PONTOS_POR_CENTIMETRO * comprimento));
    }

    public void setExibirLinhasGuias(boolean mostrar)
    {
        this.exibirLinhasGuias = mostrar;
    }

    @Override
    public void setMargem(int margem, int pos)
    {

        // Only 2 (superior) and 3 (inferior) are stored; other codes are ignored but still
        // repaint. On the horizontal ruler the inferior margin is the left edge and the superior
        // margin is the right edge. On the vertical ruler the superior margin is the top and the
        // inferior margin is the bottom.
        switch(pos)
        {
            case 2: // superior
                this.margemSuperior = margem;
                break;
            case 3: // inferior
                this.margemInferior = margem;
        }
        this.repaint();
    }

    @Override
    public void setMargem(double margem, int pos)
    {
        this.setMargem((int) (PONTOS_POR_CENTIMETRO * margem), pos);
    }

    @Override
    public int getMargem(int pos)
    {
        // Unknown codes return 0.
        int margem = 0;
        switch(pos)
        {
            case 2: // superior
                margem = this.margemSuperior;
                break;
            case 3: // inferior
                margem = this.margemInferior;
        }
        return margem;
    }

    @Override
    public double getMargemCentimetros(int pos)
    {
        double margem = 0;
        switch(pos)
        {
            case 2: // superior
                // For example, 56 points gives 2.0 cm.
                margem = this.margemSuperior / (double) PONTOS_POR_CENTIMETRO;
                break;
            case 3: // inferior
                margem = this.margemInferior / (double) PONTOS_POR_CENTIMETRO;
        }
        return margem;
    }



    /** Adiciona uma linha guia a régua.
     * @param linha Linha guia.
     */
    public void adicionarLinhaGuia(LinhaGuia linha)
    {
        // Ignores null and lines already present; contains compares by equals.
        if(linha != null && linhasGuias.contains(linha) == false)
            linhasGuias.add(linha);
    }

    public void removerLinhaGuia(LinhaGuia linha)
    {
        // linha must not be null. Only a one-pixel strip at the line's position is repainted.
        linhasGuias.remove(linha);

        if(linha.horizontal())
            this.repaint(0, linha.getPosicao(), this.getWidth(), 1);
        else
            this.repaint(linha.getPosicao(), 0, 1, this.getHeight());
    }

    @Override
    public void paint(Graphics g)
    {

        // Fills only the clip area. The later steps draw over it in order, so guide lines end up
        // on top of the numbers.
        java.awt.Rectangle area = g.getClipBounds();

        // pinta o interior da régua
        g.setColor(Color.lightGray);
        g.fillRect(area.x,area.y,area.width,area.height);

        // desenha a régua
        desenharRegua(g);
        // escreve os números
        escreverNumeros(g);

        // desenha as linhas guias
        if(this.exibirLinhasGuias)
        {
            desenharLinhasGuias(g);
        }

    }

    // desenha a régua
    private void desenharRegua(Graphics g)
    {
        //desenha a partir da margem externa da página (x=15 ou y=15)
        int diferenca = margemInferior + margemSuperior;

        g.setColor(Color.white);

        // The white band covers only the span between the two margins, and its length is
        // comprimento minus both margins.
        if (orientacao == HORIZONTAL)
            g.fillRect(MARGEM_EXTERNA + margemInferior, 5, comprimento-diferenca, 15);
        else
            g.fillRect(5, MARGEM_EXTERNA + margemSuperior, 15, comprimento-diferenca);

        // Gray outlines mark the margin areas at each end.
        g.setColor(Color.gray);

        if (orientacao == HORIZONTAL)
        {
            g.drawRect(MARGEM_EXTERNA, 5, margemInferior, 15);
            g.drawRect(MARGEM_EXTERNA + comprimento - margemSuperior,5,margemSuperior,15);
        }
        else
        {
            g.drawRect(5, MARGEM_EXTERNA, 15, margemSuperior);
            g.drawRect(5, MARGEM_EXTERNA + comprimento - margemInferior, 15, margemInferior);

        }
    }

    // desenhas os números
    private void escreverNumeros(Graphics g)
    {
        // 1/4 de um centímetro
        double umQuarto = PONTOS_POR_CENTIMETRO / 4.0;
        // O primeiro valor = 0
        int numero = 0;
        // Contador para saber o quanto andou em relação a um número...
        int contador = 0;

        g.setFont(new java.awt.Font("SansSerif",java.awt.Font.PLAIN,9));
        g.setColor(Color.black);

        // Horizontal
        if(this.orientacao == HORIZONTAL)
        {
            // Steps a quarter centimetre (7.0 points) at a time and cycles contador 0..3: a number
            // at each whole centimetre, short ticks at 1/4 and 3/4, a longer tick at 1/2. For a
            // length of 588, i stops before 603, so the numbers shown are 0 to 20 and 21 is not
            // drawn.
            for(double i = MARGEM_EXTERNA; i < MARGEM_EXTERNA + comprimento; i += umQuarto)
            {
                switch(contador)
                {
                    case 0:
                        // numero <10 ? -3 : -6 : compensa o espaço do caractere de menos um digito
                        g.drawString(Integer.toString(numero),numero<10 ? (int)i-3 : (int)i-6,16);
                        contador++;
                        numero++;
                        break;
                    case 1:
                        g.drawLine((int)i-1, 12, (int)i, 12);
                        contador++;
                        break;
                    case 2:
                        g.drawLine((int)i,10,(int)i,14);
                        contador++;
                        break;
                    case 3:
                        g.drawLine((int)i-1, 12, (int)i, 12);
                        contador = 0;
                        break;
                }
            }
        }
        // Vertical
        else if (this.orientacao == VERTICAL)
        {
            for(double i = MARGEM_EXTERNA; i < MARGEM_EXTERNA + comprimento; i += umQuarto)
            {
                switch(contador)
                {
                    case 0:
                        // x 10 or 7 allows for the digit count, and y + 4 centres the text on the
                        // mark.
                        g.drawString(Integer.toString(numero),numero<10 ? 10 : 7,(int)i+4);
                        contador++;
                        numero++;
                        break;
                    case 1:
                        g.drawLine(12, (int)i-1, 12, (int)i);
                        contador++;
                        break;
                    case 2:
                        g.drawLine(10,(int)i,14,(int)i);
                        contador++;
                        break;
                    case 3:
                        g.drawLine(12, (int)i-1, 12, (int)i);
                        contador = 0;
                        break;
                }
            }
        }
    }

    // desenha as linhas guias
    private void desenharLinhasGuias(Graphics g)
    {
        java.awt.Rectangle area = g.getClipBounds();
        // Positions are in component coordinates. Lines at or before MARGEM_EXTERNA are skipped.
        java.util.Iterator iter = linhasGuias.iterator();
        LinhaGuia linha;

        while(iter.hasNext())
        {
            linha = (LinhaGuia)iter.next();
            g.setColor(linha.getCor());
            if(linha.getPosicao()> MARGEM_EXTERNA)
            {
                // A horizontal ruler draws the guide across its thickness at x = position; a
                // vertical ruler draws it at y = position.
                if(orientacao == HORIZONTAL)
                    g.drawLine(linha.getPosicao(), area.y, linha.getPosicao(), area.y + area.height);
                else
                    g.drawLine(area.x, linha.getPosicao(), area.x + area.width, linha.getPosicao());
            }
        }
    }
    /**
     * Trata movimentações do mouse.
     */
    @Override
    public void mouseMoved(java.awt.event.MouseEvent me)
    {
        // The hit zone is one pixel on each side of an edge. The inferior edge is tested first, so
        // it wins when both edges are within reach.
        if (this.redimensionavel)
        {
            int margemPosInf; // margem posição inferior
            int margemPosSup; // margem posição superior

            if (orientacao == HORIZONTAL)
            {
                // margens posição inferior e superior
                margemPosInf = MARGEM_EXTERNA + margemInferior;
                margemPosSup = MARGEM_EXTERNA + comprimento - margemSuperior;
                int x = me.getX();
                // um pixel para cada lado

                // verifica se o mouse está sobre a margem inferior
                if ((x >= margemPosInf-1) && (x <= margemPosInf+1))
                {
                    this.setCursor(this.CURSOR_HORIZ);
                    margemAlterada = INFERIOR;
                }
                // verifica se o mouse está sobre a margem superior
                else if ((x >= margemPosSup-1) && ( x <= margemPosSup+1))
                {
                    this.setCursor(this.CURSOR_HORIZ);
                    margemAlterada = SUPERIOR;
                }
                else
                {
                    // margemAlterada is left unchanged here. The default cursor alone stops
                    // mousePressed from starting a drag.
                    this.setCursor(this.CURSOR_DEFAULT);
                }

            }
            // vertical
            else
            {
                // margens posição inferior e superior
                margemPosInf = MARGEM_EXTERNA + comprimento - margemInferior;
                margemPosSup = MARGEM_EXTERNA + margemSuperior;
                int y = me.getY();

                // verifica se o mouse está sobre a margem inferior
                if ((y >= margemPosInf-1) && (y <= margemPosInf+1))
                {
                    this.setCursor(this.CURSOR_VERTI);
                    margemAlterada = INFERIOR;
                }
                // verifica se o mouse está sobre a margem superior
                else if ((y >= margemPosSup-1) && ( y <= margemPosSup+1))
                {
                    this.setCursor(this.CURSOR_VERTI);
                    margemAlterada = SUPERIOR;
                }
                else
                {
                    this.setCursor(this.CURSOR_DEFAULT);
                }
            }
        }
    }

    /** Trata o clique do botão do mouse pressionado.
     */
    @Override
    public void mousePressed(java.awt.event.MouseEvent me)
    {

        // A drag starts only when mouseMoved has set a resize cursor. The start point and both
        // margins are saved so that mouseDragged works from the total movement since the press,
        // not step by step.
        if ((this.getCursor() == this.CURSOR_HORIZ) || (this.getCursor() == this.CURSOR_VERTI))
        {
            this.redimensionando = true;
            this.xOffset = me.getX();
            this.yOffset = me.getY();
            this.margemInfOffset = this.margemInferior;
            this.margemSupOffset = this.margemSuperior;
        }
    }

    /** Trata o movimento do redimensionamento.
     *
     */
    @Override
    public void mouseDragged(java.awt.event.MouseEvent me)
    {
        if (this.redimensionando)
        {

            // espaço ocupado pela página
            int espacoHoriz = pagina.getLarguraOcupada();
            // Space the page contents occupy. The span between the margins may not shrink below
            // it.
            int espacoVerti = pagina.getAlturaOcupada();

            if (this.orientacao == HORIZONTAL)
            {
                if (this.margemAlterada == INFERIOR)
                {

                    // Se for alterar a margem inferior desta régua horizontal avisa a página da nova
                    // largura da margem inferior
                    int margem = margemInfOffset + me.getX() - xOffset;

                    // Verifica se o tamanho enxergável (possível de impressão) entre as margens
                    // não seja menor que o tamanho de impressão.
                    if(comprimento - margemSuperior - margem < espacoHoriz)
                        margem = comprimento - margemSuperior - espacoHoriz;
                    else if(margem < 0)
                        margem = 0;

                    // The ruler stores its left edge as code 3, but the page receives code 0 for
                    // it.
                    this.setMargem(margem , 3);
                    this.pagina.setMargem(margem , 0);
                }
                else
                {

                    // Se for alterar a margem superior desta régua horizontal avisa a página da nova
                    // largura da margem superior
                    int margem = margemSupOffset - me.getX() + xOffset;

                    // Verifica se o tamanho enxergável (possível de impressão) entre as margens
                    // não seja menor que o tamanho de impressão.
                    if(comprimento - margemInferior - margem < espacoHoriz)
                         margem = comprimento - margemInferior - espacoHoriz;
                    else if (margem < 0)
                        margem = 0;


                    // The ruler stores its right edge as code 2, but the page receives code 1 for
                    // it.
                    this.setMargem(margem , 2);
                    this.pagina.setMargem(margem , 1);
                }

            }
            else
            {
                // Régua vertical
                if (this.margemAlterada == INFERIOR)
                {
                    // Se for alterar a margem inferior desta régua vertical avisa a página da nova
                    // largura da margem inferior
                    int margem = margemInfOffset - me.getY() + yOffset;

                    // Verifica se o tamanho enxergável (possível de impressão) entre as margens
                    // não seja menor que o tamanho de impressão.
                    if(comprimento - margemSuperior - margem < espacoVerti)
                        margem = comprimento - margemSuperior - espacoVerti;
                    else if(margem < 0)
                        margem = 0;

                    this.setMargem(margem , 3);
                    // For the vertical ruler the page gets the same codes: 3 for the bottom and 2
                    // for the top.
                    this.pagina.setMargem(margem , 3);
                }
                else
                {

                    // Se for alterar a margem superior desta régua vertical avisa a página da nova
                    // largura da margem superior
                    int margem = margemSupOffset + me.getY() - yOffset;

                    // Verifica se o tamanho enxergável (possível de impressão) entre as margens
                    // não seja menor que o tamanho de impressão.
                    if(comprimento - margemInferior - margem < espacoVerti)
                        margem = comprimento - margemInferior - espacoVerti;
                    else if (margem < 0)
                        margem = 0;

                    this.setMargem(margem, 2);
                    this.pagina.setMargem(margem, 2);
                }
            }
        }
    }

    /** Trata o clique do mouse liberado.
     *
     */
    @Override
    public void mouseReleased(java.awt.event.MouseEvent me)
    {
        // Ends the drag. The cursor stays until the next mouse move.
        this.redimensionando = false;
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent me){};
    @Override
    public void mouseEntered(java.awt.event.MouseEvent me){};
    @Override
    public void mouseExited(java.awt.event.MouseEvent me){};

}
