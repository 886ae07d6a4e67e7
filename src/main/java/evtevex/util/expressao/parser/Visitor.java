/*
 * Declares one callback for each Arvore node class it names, so code walking a parsed tree can
 * handle each node kind in its own method. The interface is package-private, so only classes in
 * this package can implement it.
 */
package evtevex.util.expressao.parser;

interface Visitor {
    void visitarNulo(Arvore.Nulo nulo);
    void visitarOperacao(Arvore.Operacao operacao);
    void visitarSe(Arvore.Se se);
    void visitarCopia(Arvore.Copia copia);
    void visitarVazio(Arvore.Vazio vazio);
    void visitarZero(Arvore.Zero zero);
    void visitarData(Arvore.Data data);
    void visitarExtenso(Arvore.Extenso extenso);
    void visitarNumero(Arvore.Numero numero);
    void visitarSomaData(Arvore.SomaData somaData);
    void visitarTamanho(Arvore.Tamanho tamanho);
    void visitarSomatorio(Arvore.Somatorio somatorio);
    void visitarSomatorioAvancado(Arvore.SomatorioAvancado somatorioAvancado);
    void visitarCaracter(Arvore.Caracter caracter);
    void visitarCaracterESC(Arvore.CaracterESC caracterESC);
    void visitarMedia(Arvore.Media media);
    void visitarContem(Arvore.Contem contem);
    void visitarIdent(Arvore.Ident ident);
}
