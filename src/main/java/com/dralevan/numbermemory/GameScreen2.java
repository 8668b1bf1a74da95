/*
 * Runs a number memory game on a NumberMemoryScene in one of two modes, driven by gesture
 * callbacks and a per-frame update. In HIDE_SEEK, generateBoard scatters round + 1 cells numbered
 * in ascending order, and selectCell demands taps in that order. update then moves the shared
 * GameConfig.GameState phase on from SUCCESS or FAIL when their timers run out. In the grid mode,
 * an n-by-n grid shows 1 to n², each correct tap swaps in a number from n² + 1 to 2n², and 2n²
 * correct taps end a stopwatch-timed game. Board and HUD receive the same Cell objects.
 */
package com.dralevan.numbermemory;

import java.util.ArrayList;
import java.util.List;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;

public class GameScreen2 implements GestureDetector.GestureListener, Disposable {
    private NumberMemoryScene board;
    private GameConfig.GameMode mode;
    private GameHud hud;
    /**
     * In HIDE_SEEK the list stays in ascending number order, because selectCell treats the entry
     * at index - 1 as the number that must be revealed first; in the grid mode it is filled row by
     * row.
     */
    private List<Cell> cells;
    /**
     * Scratch vector, used first as the plane normal and then as the output of each ray-plane
     * intersection; its contents are read right after the call that fills it.
     */
    private Vector3 tempVector;
    private GameAssets gameData = GameAssets.getInstance();
    private float timer = Float.MAX_VALUE;
    /**
     * Correct grid-mode taps so far; the next expected number is matchCount + 1.
     */
    private int matchCount;
    /**
     * For each grid slot [row][column], index 0 holds the number shown first and index 1 the
     * number the cell turns into once tapped.
     */
    private int[][][] layout;
    private int gridSize;
    private final GameConfig.Difficulty difficulty;

    public GameScreen2(GameConfig.GameMode mode, NumberMemoryScene board, GameHud hud) {
        this.cells = new ArrayList<>();
        this.tempVector = new Vector3();
        this.matchCount = 0;
        this.mode = mode;
        this.board = board;
        this.hud = hud;
        GestureDetector gestureProcessor = new GestureDetector(this);
        gestureProcessor.setLongPressSeconds(0.7f);
        Gdx.input.setInputProcessor(gestureProcessor);
        difficulty = gameData.getDifficulty();
        // The lowest difficulty gives a 4-by-4 grid, the next 5-by-5, and so on.
        gridSize = difficulty.ordinal() + 4;
        layout = new int[gridSize][gridSize][2];
    }

    /**
     * Rebuilds this.cells for the current mode and round, then replaces the board's and HUD's
     * cells with them.
     */
    private void generateBoard() {
        this.cells.clear();
        // Cells lie on the z = 0 plane: each screen point becomes a pick ray, and its hit with
        // this plane gives the cell's world position.
        this.tempVector.set(0.0f, 0.0f, 1.0f);
        Plane plane = new Plane(this.tempVector, 0.0f);
        Viewport viewPort = this.board.getViewport();
        Camera camera = viewPort.getCamera();
        float baseRadius, cellRadius;

        if (mode == GameConfig.GameMode.HIDE_SEEK) {
            // HIDE_SEEK sizes cells for round + 1 cells. The grid mode sizes them for all n²
            // cells, and selectCell must call getSphereRadius with these same arguments.
            baseRadius = board.getSphereRadius(GameConfig.GameState.round + 1, false);
        } else {
            baseRadius = board.getSphereRadius(gridSize * gridSize, true);
        }

        // baseRadius sets screen spacing, while cellRadius, derived from it by the board, is what
        // the overlap test and the cells use.
        cellRadius = this.board.getSphereDistance(baseRadius);

        int cellNumber = 0;
        // Starts at 1 and gains one per rejected spot, so 499 rejections in a row bring it to 500.
        long failCount = 1;
        if (mode == GameConfig.GameMode.HIDE_SEEK) {
            while (cells.size() < GameConfig.GameState.round + 1) {
                // Random screen point inset by baseRadius from each viewport edge, then shifted by
                // the viewport's screen origin into window coordinates.
                float randX = MathUtils.random(baseRadius, viewPort.getScreenWidth() - baseRadius) + viewPort.getScreenX();
                float randY = MathUtils.random(baseRadius, viewPort.getScreenHeight() - baseRadius) + viewPort.getScreenY();

                float dist = 0.0f;
                Intersector.intersectRayPlane(camera.getPickRay(randX, randY, viewPort.getScreenX(), viewPort.getScreenY(), viewPort.getScreenWidth(), viewPort.getScreenHeight()), plane, tempVector);
                boolean intersect = false;
                for (Cell cell : cells) {
                    dist = cell.distanceTo(tempVector);
                    // A spot closer than two cell radii to any placed cell would overlap it and is
                    // rejected.
                    if (dist < cellRadius * 2.0f) {
                        intersect = true;
                        break;
                    }
                }

                if (intersect) {
                    failCount++;
                } else {
                    // Numbers rise by a random step of 1 to difficulty.ordinal() + 1, so the
                    // lowest difficulty always yields 1, 2, 3 and higher ones can skip; at ordinal
                    // 2, steps of 2, 1 and 3 give 2, 3, 6. Appending in this order keeps the list
                    // sorted by number.
                    cellNumber += MathUtils.random(1, difficulty.ordinal() + 1);
                    failCount = 1;
                    cells.add(new Cell(randX, randY, tempVector.x, tempVector.y, tempVector.z, cellRadius, cellNumber,
                            GameAssets.getInstance().getColorScheme().getColor()));
                }

                // start the placement over after every 500 failed attempts in a row
                if (failCount % 500 == 0) {
                    // cellNumber restarts as well, so the new attempt is numbered from scratch;
                    // failCount is not reset, so if failures continue the next reset comes at
                    // 1000.
                    cells.clear();
                    cellNumber = 0;
                }

                // Gives up after 100000 tries in a row. The round then keeps however many cells
                // were placed, which may be fewer than round + 1.
                if (failCount > 100000)
                    break;
            }
        } else {

            // Pass 0 places the cells with their first numbers; pass 1 only fills
            // layout[..][..][1] with a second shuffle that selectCell reads later.
            for (int pass = 0; pass < 2; pass++) {
                List<Integer> numbers = new ArrayList<>();
                for (int s = 0; s < gridSize * gridSize; s++) {
                    // Pass 0 draws from 1..n² and pass 1 from n²+1..2n²; with n = 4 that is 1–16
                    // and 17–32.
                    numbers.add(pass * gridSize * gridSize + s + 1);
                }

                for (int i = 0; i < gridSize; i++) {
                    for (int j = 0; j < gridSize; j++) {
                        // Drawing a random index and removing that entry gives each number of the
                        // pass to exactly one slot.
                        int randomIndex = MathUtils.random(numbers.size() - 1);
                        layout[i][j][pass] = numbers.remove(randomIndex);

                        if (pass == 0) {
                            // Slots are baseRadius apart both ways. Column j sits (j + 1) *
                            // baseRadius from the viewport's left, and rows are centred
                            // vertically: with n = 4, baseRadius 100 and a viewport 800 high, the
                            // grid spans 400 and starts (800 - 400) / 2 = 200 in, giving rows at
                            // 200, 300, 400 and 500.
                            float x = (j + 1) * baseRadius + viewPort.getScreenX();
                            float y = i * baseRadius + viewPort.getScreenY() + (viewPort.getScreenHeight() - baseRadius * gridSize) / 2;

                            Intersector.intersectRayPlane(camera.getPickRay(x, y, viewPort.getScreenX(), viewPort.getScreenY(), viewPort.getScreenWidth(), viewPort.getScreenHeight()), plane, tempVector);

                            Cell cell = new Cell(x, y, tempVector.x, tempVector.y, tempVector.z, cellRadius, layout[i][j][pass], GameAssets.getInstance().getColorScheme().getColor());
                            // Grid cells start revealed, showing their first-pass number.
                            cell.setState(GameConfig.CellState.REVEALED);
                            this.cells.add(cell);

                            System.out.format("%d, %d -> %d, %d\n", j, i, (int) cell.getScreenX(), (int) cell.getScreenY());
                        }
                    }
                }
            }
        }

        // The board and the HUD both drop their old cells and receive the same new Cell instances.
        this.board.clearSpheres();
        hud.clearCells();
        for (Cell cell : cells) {
            this.board.addSphere(cell);
            hud.addCell(cell);
        }
    }

    @Override
    public void pinchStop() {
        // do nothing
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float x, float y, int pointer) {
        return true;
    }

    @Override
    public boolean zoom(float x, float y) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // Float.MAX_VALUE for both coordinates is the value this class uses for no touch point.
        this.board.setTouchPoint(Float.MAX_VALUE, Float.MAX_VALUE);
        if (mode == GameConfig.GameMode.HIDE_SEEK && GameConfig.GameState.phase == GameConfig.Phase.PLAY) {
            // force is true so a drag over empty space moves the touch point with the finger,
            // while a drag onto a cell selects it.
            selectCell(x, y, true);
        }
        return true;
    }

    @Override
    public boolean pinch(Vector2 v1, Vector2 v2, Vector2 v3, Vector2 v4) {
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int count, int button) {
        // Only HIDE_SEEK shows a touch point, and only during PLAY; the grid mode leaves it
        // unchanged.
        if (mode == GameConfig.GameMode.HIDE_SEEK) {
            if (GameConfig.GameState.phase == GameConfig.Phase.PLAY) {
                this.board.setTouchPoint(x, y);
            } else {
                this.board.setTouchPoint(Float.MAX_VALUE, Float.MAX_VALUE);
            }
        }
        return true;
    }


    @Override
    public boolean panStop(float x, float y, int count, int button) {
        // Lifting the finger after a drag hides the touch point in every mode.
        this.board.setTouchPoint(Float.MAX_VALUE, Float.MAX_VALUE);
        return true;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (mode == GameConfig.GameMode.HIDE_SEEK) {
            this.board.setTouchPoint(Float.MAX_VALUE, Float.MAX_VALUE);
            // In INITIAL a tap starts PLAY at once instead of waiting for update's INITIAL timer;
            // taps in the other phases are ignored.
            if (GameConfig.GameState.phase == GameConfig.Phase.INITIAL) {
                setPhase(GameConfig.Phase.PLAY);
            } else if (GameConfig.GameState.phase == GameConfig.Phase.PLAY) {
                selectCell(x, y, false);
            }
        } else {
            // The grid mode has no phase check here; every tap goes to selectCell.
            selectCell(x, y, false);
        }

        return true;
    }


    @Override
    public void dispose() {
        // Installing a detector around a no-op GestureAdapter stops gestures from reaching this
        // screen.
        Gdx.input.setInputProcessor(new GestureDetector(new GestureDetector.GestureAdapter()));
    }

    /**
     * Recomputes each cell's world position from its stored screen position with the current
     * camera and viewport, so after they change the cells keep their screen spots.
     */
    public void updateCellPositions() {
        tempVector.set(0.0f, 0.0f, 1.0f);
        Plane plane = new Plane(tempVector, 0.0f);
        Viewport viewPort = this.board.getViewport();
        Camera camera = viewPort.getCamera();
        for (Cell cell : this.cells) {
            Intersector.intersectRayPlane(camera.getPickRay(cell.getScreenX(), cell.getScreenY(), viewPort.getScreenX(), viewPort.getScreenY(), viewPort.getScreenWidth(), viewPort.getScreenHeight()), plane, this.tempVector);
            cell.setWorldPosition(this.tempVector);
        }
    }

    /**
     * Round, stopwatch, lives and phase are reset before generateBoard, because HIDE_SEEK reads
     * round to size the new board; the board is resized first since generateBoard reads its
     * viewport.
     */
    public void restartGame() {
        // the round the last game reached, before it is reset
        int lastRound = GameConfig.GameState.round;
        // HIDE_SEEK uses the round as the score and places round + 1 cells.
        GameConfig.GameState.round = 1;
        GameConfig.GameState.stopwatch = 0.0f;
        // Wrong taps and failed rounds lower the lives, and reaching 0 ends the game.
        GameConfig.GameState.lives = 4;
        this.board.setTouchPoint(Float.MAX_VALUE, Float.MAX_VALUE);
        // HIDE_SEEK starts in INITIAL, which update turns into PLAY after its duration or a tap
        // turns into PLAY at once; the grid mode goes straight to PLAY.
        if (mode == GameConfig.GameMode.HIDE_SEEK) {
            setPhase(GameConfig.Phase.INITIAL);
        } else {
            setPhase(GameConfig.Phase.PLAY);
        }
        this.board.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        generateBoard();

        // MathUtils.random(10) returns 0 to 10 inclusive, so an interstitial shows about once in
        // 11 restarts, and only if the last game got past round 1.
        if (MathUtils.random(10) == 0 && lastRound > 1) {
            ((GameServices) Gdx.app).showInterstitialAd();
        }

    }

    public void update(float deltaTime) {
        if (timer != Float.MAX_VALUE) {
            timer -= deltaTime;
        }

        if (timer <= 0.0f) {
            if (((GameServices) Gdx.app).isBannerVisible()) {
                timer = Float.MAX_VALUE;
            } else {
                timer = Float.MAX_VALUE;
            }
            ((GameServices) Gdx.app).toggleBanner();

        }

        // After GAME_OVER, only phaseTime keeps advancing.
        if (GameConfig.GameState.state != GameConfig.GameState.GAME_OVER) {
            // The stopwatch runs only once something has set it above 0 (selectCell does, with
            // 0.01 on early grid taps) and only while state is PLAYING; restartGame sets it to 0,
            // which stops it until then.
            if (GameConfig.GameState.stopwatch > 0.0f) {
                if (GameConfig.GameState.state == GameConfig.GameState.PLAYING) {
                    GameConfig.GameState.stopwatch += deltaTime;
                }
            }


            // Each phase waits getDuration() of phaseTime before moving on. setPhase resets
            // phaseTime, so durations count from entering the phase.
            switch (GameConfig.GameState.phase) {
                case FAIL:
                    if (GameConfig.GameState.phaseTime > GameConfig.GameState.phase.getDuration()) {
                        // Each failed round costs one life when its FAIL time runs out; the
                        // decrement comes before the test, so a player on 1 life ends the game
                        // here.
                        if (--GameConfig.GameState.lives == 0) {
                            // NONE has no case below, so no timed transition follows the game
                            // over.
                            setPhase(GameConfig.Phase.NONE);
                            GameConfig.GameState.state = GameConfig.GameState.GAME_OVER;
                            gameData.playSound(GameConfig.SoundEffect.GAME_OVER, true);


                            // HIDE_SEEK scores by round, higher being better; with no saved value
                            // the default 0 lets any round be stored.
                            if (GameConfig.GameState.round > gameData.getInt(GameConfig.ScoreKey.BEST_SCORE.formatKey(mode, difficulty), 0)) {
                                gameData.setInt(GameConfig.ScoreKey.BEST_SCORE.formatKey(mode, difficulty), GameConfig.GameState.round);
                                ((GameServices) Gdx.app).submitLeaderboard(mode, difficulty);
                            }


                            hud.setCountdown(10f);
                            this.board.setGameOverStarCount(3);
                            hud.clearCells();
                            this.board.clearSpheres();
                            ((GameServices) Gdx.app).unlockAchievements(mode, GameConfig.ScoreKey.BEST_SCORE, GameConfig.GameState.round);
                        } else {
                            // With lives left, the same board is replayed: its cells are hidden
                            // and the round restarts in INITIAL without calling generateBoard.
                            setPhase(GameConfig.Phase.INITIAL);
                            setAllCellStates(GameConfig.CellState.HIDDEN);
                        }
                    }
                    break;
                case END:
                    if (GameConfig.GameState.phaseTime > GameConfig.GameState.phase.getDuration()) {
                        restartGame();
                    }
                    break;
                case INITIAL:
                    if (GameConfig.GameState.phaseTime > GameConfig.GameState.phase.getDuration()) {
                        setPhase(GameConfig.Phase.PLAY);
                    }
                    break;
                case SUCCESS:
                    if (GameConfig.GameState.phaseTime > GameConfig.GameState.phase.getDuration()) {
                        setPhase(GameConfig.Phase.INITIAL);
                        // A life is added when the finished round is even, i.e. after rounds 2, 4,
                        // 6 and so on.
                        if (GameConfig.GameState.round % 2 == 0) {
                            GameConfig.GameState.lives++;
                        }
                        GameConfig.GameState.round++;
                        // Runs after round++, so finishing round 2 builds a board of 4 cells.
                        generateBoard();
                    }

                    break;
            }
        }

        // Stops adding once the sum could pass Float.MAX_VALUE, so phaseTime never becomes
        // infinity.
        GameConfig.GameState.phaseTime += (Float.MAX_VALUE - GameConfig.GameState.phaseTime < deltaTime) ? 0 : deltaTime;
    }

    /**
     * A null result from getSphereAt means nothing was hit. Only then is force used, to move the
     * touch point to (x, y).
     */
    private void selectCell(float x, float y, boolean force) {
        Cell cell = this.board.getSphereAt(x, y);
        if (cell != null) {
            // The index stands for the cell's place in the number order of cells.
            int index = this.cells.indexOf(cell);
            if (mode == GameConfig.GameMode.HIDE_SEEK) {
                // The cell before this one holds the next lower number, so tapping this one while
                // that one is still unrevealed is an error; the first cell can always be tapped.
                Cell prev = index > 0 ? cells.get(index - 1) : null;
                if (prev != null && !prev.isRevealed()) {
                    cell.setState(GameConfig.CellState.ERROR);
                    setPhase(GameConfig.Phase.FAIL);
                    gameData.playSound(GameConfig.SoundEffect.ERROR, true);
                } else {
                    // The note plays only on the first reveal, so dragging across an already
                    // revealed cell during a pan stays silent.
                    if (!cell.isRevealed()) {
                        // The index picks NOTE_1 to NOTE_7 in a cycle, e.g. index 9 gives NOTE_3;
                        // valueOf throws if the SoundEffect enum lacks that name.
                        gameData.playSound(GameConfig.SoundEffect.valueOf("NOTE_" + (index % 7 + 1)), false);
                    }
                    cell.setState(GameConfig.CellState.REVEALED);
                }
                // Revealing the last, highest-numbered cell ends the round with SUCCESS.
                if (cell.isRevealed() && index == cells.size() - 1) {
                    setPhase(GameConfig.Phase.SUCCESS);
                    gameData.playSound(GameConfig.SoundEffect.SUCCESS, true);
                }

            } else {

                // Every tap before the first correct one sets the stopwatch to 0.01, which starts
                // it in update; later taps leave it running.
                if (this.matchCount == 0) {
                    GameConfig.GameState.stopwatch = 0.01f;
                }

                int number = cell.getNumber();
                // Only the next number in sequence counts; as matchCount runs from 0 to 2n², the
                // expected values go 1..n² and then n²+1..2n².
                if (number == matchCount + 1) {
                    gameData.playSound(GameConfig.SoundEffect.valueOf("NOTE_" + (matchCount % 7 + 1)), false);

                    Viewport viewPort = this.board.getViewport();
                    float baseRadius = board.getSphereRadius(gridSize * gridSize, true);

                    // These invert generateBoard's slot formulas with a half-slot offset so
                    // truncation lands in the right slot: with baseRadius 100, column 2 sits at x
                    // = 300 past the viewport's left, and (300 - 50) / 100 = 2.5 truncates to 2.
                    // The row works the same way once the centring offset is removed.
                    int xIndex = (int) ((cell.getScreenX() - viewPort.getScreenX() - baseRadius / 2) / baseRadius);
                    int yIndex = (int) ((cell.getScreenY() - viewPort.getScreenY() - (viewPort.getScreenHeight() - baseRadius * gridSize) / 2 + baseRadius / 2) / baseRadius);

                    System.out.format("%d, %d -> %d, %d\n", xIndex, yIndex, (int) cell.getScreenX(), (int) cell.getScreenY());

                    // A second-pass number ends that cell's part in the game by hiding it; a
                    // first-pass number is replaced by the slot's second number and shown as
                    // REVEALED_2.
                    if (number > gridSize * gridSize) {
                        cell.setState(GameConfig.CellState.HIDDEN);
                    } else {

                        cell.setNumber(layout[yIndex][xIndex][1]);
                        this.board.updateSortedSpheres();
                        cell.setState(GameConfig.CellState.REVEALED_2);

                    }
                    matchCount++;

                    // After n² correct taps the first pass is complete, and every cell is set to
                    // REVEALED, including those now showing second-pass numbers.
                    if (matchCount == cells.size()) {
                        for (Cell c : cells) {
                            c.setState(GameConfig.CellState.REVEALED);
                        }
                    }

                } else {
                    // Wrong taps on hidden cells are ignored; on any other cell they set ERROR and
                    // cost a life.
                    if (!cell.isHidden()) {
                        cell.setState(GameConfig.CellState.ERROR);
                        gameData.playSound(GameConfig.SoundEffect.ERROR, true);
                        GameConfig.GameState.lives--;
                    }
                }

                // Every other cell that reports isMarked gets the state matching its number:
                // REVEALED for a first-pass number or once the first pass is done, REVEALED_2
                // otherwise.
                for (Cell c : cells) {
                    if (c != cell) {
                        if (c.isMarked()) {
                            c.setState(matchCount >= cells.size() || c.getNumber() <= cells.size() ?
                                    GameConfig.CellState.REVEALED : GameConfig.CellState.REVEALED_2);
                        }
                    }
                }

                // The grid game ends on 2n² correct taps or when lives reach 0; only a finish with
                // lives left can record a score.
                if (matchCount == cells.size() * 2 || GameConfig.GameState.lives == 0) {
                    if (GameConfig.GameState.lives > 0) {
                        this.board.setGameOverStarCount(3);
                        // Grid scores are stopwatch hundredths, lower being better, e.g. 42.37 s
                        // is stored as 4237; the Integer.MAX_VALUE default means the first win is
                        // always saved.
                        if (GameConfig.GameState.stopwatch * 100 < gameData.getInt(GameConfig.ScoreKey.BEST_SCORE.formatKey(mode, difficulty), Integer.MAX_VALUE)) {
                            gameData.setInt(GameConfig.ScoreKey.BEST_SCORE.formatKey(mode, difficulty), (int) (GameConfig.GameState.stopwatch * 100));
                            ((GameServices) Gdx.app).submitLeaderboard(mode, difficulty);
                        }
                    }
                    gameData.playSound(GameConfig.SoundEffect.GAME_OVER, true);
                    hud.setCountdown(10f);
                    GameConfig.GameState.state = GameConfig.GameState.GAME_OVER;

                }

            }
        } else if (force) {
            this.board.setTouchPoint(x, y);
        }
    }

    private void setAllCellStates(GameConfig.CellState state) {
        for (Cell cell : this.cells) {
            cell.setState(state);
        }
    }

    private void setPhase(GameConfig.Phase phase) {
        // phaseTime must restart with each phase for the duration checks in update.
        GameConfig.GameState.phase = phase;
        GameConfig.GameState.phaseTime = 0.0f;
    }
}
