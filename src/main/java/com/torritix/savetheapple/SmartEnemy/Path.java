/*
 * A polling loop that, about every 20 ms while the timer is active, records the grid squares of
 * the apple and the enemy and recomputes the enemy's heading. Each change of the apple's square
 * closes a timed section in a SectionList. When the latest four sections repeat an earlier
 * stretch, the sections that followed that stretch are treated as the apple's likely route. The
 * enemy is then aimed at a square on that route which it can reach before the apple, and the
 * heading is published through the volatile angle field.
 */
package com.torritix.savetheapple.SmartEnemy;

import com.torritix.savetheapple.Timer;
import com.torritix.savetheapple.VolatileRect;

//Restricted to GridLike Layouts.
public class Path implements Runnable {

    /**
     * Returned as the angle when no target applies. It lies outside the -π to π range of atan2, so
     * it cannot be mistaken for a heading.
     */
    public static final int FAILED = 4;

    private Field field;
    private Timer timer;
    private VolatileRect apple;
    private VolatileRect enemy;
    private volatile double velocity;
    /**
     * clear only sets this flag, and the loop empties the sections itself, so only the loop thread
     * touches the list.
     */
    private volatile boolean clear;
    private int targetPosition = -1;
    private double lastAngle;
    private long positionTime;
    private volatile double angle;
    private long lastSecondObj;
    private boolean stuck;
    private SectionList sections;
    private SectionList.Section lastSection;

    public Path(int width, int height, Timer timer, VolatileRect enemyRect, VolatileRect appleRect){
        field = new Field(width, height);
        this.timer = timer;
        enemy = enemyRect;
        apple = appleRect;
        sections = new SectionList();
    }

    //Every graphic has its position in the Grid
    private void addPoint(int x, int y, int xR, int yR){
        byte position = field.getPositionFromPoint(x, y);
        byte secondObjPos = field.getPositionFromPoint(xR, yR);
        // When the apple enters a new square, the previous section is closed with its duration and
        // appended, and a new section is opened. A change in the enemy's square alone only updates
        // lastSecondObj.
        if (lastSection == null || lastSection.getPosition() != position){
            lastSecondObj = secondObjPos;
            stuck = false;
            if (lastSection != null){
                lastSection.setTime(timer.getElapsedTime());
                sections.add(lastSection);
            }
            lastSection = new SectionList.Section(position, secondObjPos, timer.getElapsedTime());
        }else if (lastSecondObj != secondObjPos){
            lastSecondObj = secondObjPos;
        }else if (!stuck && timer.getElapsedTime() - lastSection.getStartTime() > 200){
            stuck = true;
        }
    }

    public void clear(){
        clear = true;
    }

    private double angle(double velocity){
        int position = getTargetPosition(velocity);
        int enemyPosition = field.getPositionFromPoint(enemy.centerX(), enemy.centerY());
        double angle;
        // There is no heading when stuck, when no route was predicted, or when the enemy already
        // sits in the predicted square.
        if (stuck || position == -1 || enemyPosition == position){
            angle = FAILED;
        }else if (targetPosition == -1
                || enemyPosition == targetPosition
                || timer.getElapsedTime() - positionTime >= 500){
            targetPosition = position;
            angle = Axis.angle(enemy, field.centerX(position), field.centerY(position));
            positionTime = timer.getElapsedTime();
            lastAngle = angle;
        }else{
            angle = lastAngle;
        }
        return angle;
    }

    private int getTargetPosition(double velocity){
        int time = 0;
        int minDifference = Integer.MAX_VALUE;
        byte targetPos = -1;
        // lastSection must not be null here, so addPoint has to run first, as it does in run.
        lastSection.setTime(timer.getElapsedTime());
        int index = sections.getDuplicatePattern();
        if (index != -1) {
            //find time remaining and then estimate time by using formula = Axis.distance(x,y)/speed
            for (int i = index; i < sections.size(); ++i) {
                time += sections.get(i).getTime();
                int position = sections.get(i).getPosition();
                // Compares the apple's cumulative time to reach each later section with the
                // enemy's travel time to that square's centre. For example, durations 300 and 400
                // with enemy distances 200 and 500 at velocity 1 give margins 100 and 200, so the
                // first square wins. With zero velocity, any positive distance gives
                // Integer.MAX_VALUE, so that square is never picked.
                int myTime = (int) (Axis.getDistance(enemy, field.centerX(position), field.centerY(position)) / velocity);
                int difference = time - myTime;
                if (difference > 0 && difference < minDifference) {
                    minDifference = difference;
                    targetPos = sections.get(i).getPosition();
                }
            }
        }
        return targetPos;
    }

    public void setVelocity(double value){
        velocity = value;
    }

    public double getAngle(){
        return angle;
    }

    @Override
    public void run(){
        while(!Thread.currentThread().isInterrupted()) {
            try {
                // Waits on the timer's active signal and then sleeps 20 ms; an interrupt during
                // either ends the loop.
                timer.getIsActive().await();
                Thread.sleep(20);
            }catch (InterruptedException e){
                return;
            }
            if (clear){
                sections.clear();
                clear = false;
            }
            addPoint(apple.getX(), apple.getY(), enemy.getX(), enemy.getY());
            angle = angle(velocity); //Predict path of the apple, compute the position and go there
        }
    }
}
